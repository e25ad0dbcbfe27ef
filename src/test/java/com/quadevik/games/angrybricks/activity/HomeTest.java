package com.quadevik.games.angrybricks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quadevik.games.angrybricks.util.DataHelper;
import com.quadevik.games.angrybricks.view.ButtonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static Home startHome() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Home.class.getName(), launch.getComponent().getClassName());
        Home home = Robolectric.buildActivity(Home.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void startShowsWallTitleFirstPageAndButtons() {
        Home home = startHome();

        // Level 0's wall: five bricks in the first row, then the title's gap, then the rest.
        assertTrue(home.bricks.size() > 10);
        assertEquals(home.bricks.get(0).getYPos(), home.bricks.get(4).getYPos(), 0.01);
        assertSame(home.rootLayout, home.title.getParent());
        assertTrue(home.bricks.get(0).getBottomPos() < home.bricks.get(5).getTopPos());

        assertEquals(100, home.levelViews.size());
        for (int i = 0; i < 12; i++) {
            assertSame(home.rootLayout, home.levelViews.get(i).getParent());
        }
        assertNull(home.levelViews.get(12).getParent());
        assertTrue(home.levelViews.get(0).isUnlocked());
        assertFalse(home.levelViews.get(1).isUnlocked());

        List<String> buttons = new ArrayList<String>();
        for (int i = 0; i < home.rootLayout.getChildCount(); i++) {
            View child = home.rootLayout.getChildAt(i);
            if (child instanceof ButtonView && !((ButtonView) child).text.isEmpty()) {
                buttons.add(((ButtonView) child).text);
            }
        }
        assertEquals(List.of("Triumphs", "Options", "Campaigns"), buttons);
        assertSame(home.rootLayout, home.levelsBar.getParent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void releaseNotesShowOnceAfterAnUpgrade() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("app_info", 0).edit().putInt("version_code", 1).commit();
        startHome();
        AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("What's new with Angry?", shadowOf(notes).getTitle().toString());

        ShadowAlertDialog.reset();
        startHome();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ratingPromptShowsOnceAfterTheThirdWin() {
        Context context = RuntimeEnvironment.getApplication();
        DataHelper.incrementShowUserRatingsCount(context);
        DataHelper.incrementShowUserRatingsCount(context);
        startHome();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        DataHelper.incrementShowUserRatingsCount(context);
        startHome();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Rate Us   : )", shadowOf(prompt).getTitle().toString());
        assertFalse(shadowOf(prompt).isCancelable());

        ShadowAlertDialog.reset();
        startHome();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
