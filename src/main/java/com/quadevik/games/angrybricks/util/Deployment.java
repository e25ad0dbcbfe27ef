/*
 * Holds the build flags and the release-notes text, and shows a one-time "what's new" dialog when
 * the installed version code is greater than the stored one. handleNewVersion reads both codes,
 * may show the dialog, and then always stores the installed code through DataHelper. That stored
 * code is what stops the dialog from appearing again until the next upgrade.
 */
package com.quadevik.games.angrybricks.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.quadevik.games.angrybricks.R;

public class Deployment {

    private static final boolean PROD_MODE = true;
    private static final boolean SHOW_RELEASE_NOTES = true;
    private static final String RELEASE_NOTES = "Angry Bricks v2.1\n\n"
                                                + "- Themes by level number\n"
                                                + "- High score shows at level start\n"
                                                + "- Ads for new free users"
                                                + " (Don't worry, if you are reading this then you will not get ads)";

    public static boolean isProdMode() {
        return PROD_MODE;
    }

    public static void handleNewVersion(Context context) {
        int currentVersionCode = getVersionCode(context);
        int storedVersionCode = DataHelper.readVersionCode(context);

        // Release notes show only on an upgrade: on a fresh install the stored default is
        // Integer.MAX_VALUE, and when the codes are equal the comparison fails.
        if (SHOW_RELEASE_NOTES && (currentVersionCode > storedVersionCode)) {
            AlertDialog.Builder whatsNewAlert = new AlertDialog.Builder(context);
            whatsNewAlert.setIcon(R.drawable.ic_launcher);
            whatsNewAlert.setTitle("What's new with Angry?");
            whatsNewAlert.setMessage(RELEASE_NOTES);
            whatsNewAlert.setPositiveButton("Cool!", null);
            whatsNewAlert.show();
        }

        // Runs whether or not the dialog appeared, so a later launch with the same installed
        // version sees the codes as equal.
        DataHelper.storeVersionCode(context);
    }

    public static int getVersionCode(Context context) {
        int versionCode;
        try {
            PackageInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = appInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            // When the package lookup fails, Integer.MIN_VALUE is returned, which can never exceed
            // a stored code, so no release notes show.
            versionCode = Integer.MIN_VALUE;
        }
        return versionCode;
    }

}
