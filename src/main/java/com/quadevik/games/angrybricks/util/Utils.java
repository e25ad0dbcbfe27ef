/*
 * Shows short toasts plus the rating and sign-in dialogs built with AlertDialog. The rating
 * dialog's positive button opens the app's store page by package name and falls back to a toast
 * when nothing can handle that link. The sign-in dialog passes a confirmation to the given
 * GameHelper to start sign-in.
 */
package com.quadevik.games.angrybricks.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.quadevik.games.angrybricks.R;
import com.quadevik.games.angrybricks.activity.Home;
import com.quadevik.games.angrybricks.basegameutils.GameHelper;

public class Utils {

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showUserRatingsPrompt(final Context context) {
        AlertDialog.Builder rateAlert = new AlertDialog.Builder(context);
        rateAlert.setTitle("Please Rate Us   : )");
        rateAlert.setMessage("Your rating and feedback are greatly appreciated!");
        rateAlert.setIcon(R.drawable.ic_launcher);

        // Shown from Home, the dialog can't be cancelled
        if (context.getClass() == Home.class) {
            rateAlert.setCancelable(false);
        }

        rateAlert.setPositiveButton("Sure!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The market URI is built from this app's own package name, so it always points at
                // the running app's store listing.
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    toast(context, "Sorry, couldn't launch Google Play");
                }
            }
        });

        rateAlert.setNegativeButton("Nope   : ' (", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        rateAlert.show();
    }

    /**
     * target is inserted into the message text, as in "view " plus target.
     */
    public static void showSignInPrompt(Context context, String target, final GameHelper gameHelper) {
        AlertDialog.Builder signInAlert = new AlertDialog.Builder(context);
        signInAlert.setTitle("Don't be angry...");
        signInAlert.setMessage("You just need to sign in to view " + target + ".");
        signInAlert.setIcon(R.drawable.ic_launcher);

        signInAlert.setPositiveButton("Sure!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                gameHelper.beginUserInitiatedSignIn();
            }
        });

        // A null listener means the button only dismisses the dialog and does not start sign-in.
        signInAlert.setNegativeButton("Grrrr   > : [", null);

        signInAlert.show();
    }

}
