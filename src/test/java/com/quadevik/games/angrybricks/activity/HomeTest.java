/*
 * Exercises Home, the launcher activity, under Robolectric: its brick wall and title, the 100
 * level tiles laid out twelve per page, paging with the arrows, a swipe or the bar, tiles starting
 * Game, the startup dialogs and the campaign stage picker. startHome builds a fresh Home from the
 * package's launch intent and drains the main looper. tap and press send a plain down/up pair to
 * rootLayout at screen coordinates, and button finds a ButtonView by its text. The tests read
 * Home's fields directly. assertPageShown checks which tiles are attached, while assertGameStarted
 * checks the next started Game intent and is also called from GameWinTest and ScreensTest.
 */
package com.quadevik.games.angrybricks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quadevik.games.angrybricks.R;
import com.quadevik.games.angrybricks.enums.CampaignStage;

import com.quadevik.games.angrybricks.util.DataHelper;
import com.quadevik.games.angrybricks.view.ButtonView;
import com.quadevik.games.angrybricks.view.LevelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Each call builds a new Home, which tests use to see what a later start of the app shows
     * after stored data has changed.
     */
    static Home startHome() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Confirms the package's launch intent resolves to Home before building it from that
        // intent.
        assertEquals(Home.class.getName(), launch.getComponent().getClassName());
        Home home = Robolectric.buildActivity(Home.class, launch).setup().get();
        // setup takes the activity through create, start and resume; idling then runs work it
        // posted, such as dialogs shown at start.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** A finger down and up at one point of Home's screen, as the player taps it. */
    static void tap(Home home, float x, float y) {
        press(home, x, y);
        // A second is assumed long enough for any page slide a tap starts to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The touch alone, before the screen has had time to answer it. */
    static void press(Home home, float x, float y) {
        // Down at time 0 and up 50 ms later at the same point, with no move in between, so Home
        // sees a tap rather than a swipe.
        home.rootLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        home.rootLayout.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void tap(Home home, ButtonView button) {
        // Taps the middle of the button's bounds.
        tap(home, (button.left + button.right) / 2, (button.top + button.bottom) / 2);
    }

    static ButtonView button(Home home, String text) {
        // Looks only at rootLayout's direct children and returns the first ButtonView whose text
        // matches exactly.
        for (int i = 0; i < home.rootLayout.getChildCount(); i++) {
            View child = home.rootLayout.getChildAt(i);
            if (child instanceof ButtonView && ((ButtonView) child).text.equals(text)) {
                return (ButtonView) child;
            }
        }
        // An AssertionError makes a missing button fail the test with its text in the message.
        throw new AssertionError("no button " + text);
    }

    static void assertPageShown(Home home, int page) {
        // The page index must match both Home's current page and the bar's progress.
        assertEquals(page, home.currentLevelsNumber);
        assertEquals(page, home.levelsBar.getProgress());
        for (int i = 0; i < home.levelViews.size(); i++) {
            // Tile i belongs to page i / 12, so the tile at index 13 (level 14) is on page 1, and
            // only that page's tiles may hang on rootLayout.
            boolean onPage = i / 12 == page;
            assertEquals("tile " + (i + 1), onPage, home.levelViews.get(i).getParent() == home.rootLayout);
        }
    }

    @Test
    public void startShowsWallTitleFirstPageAndButtons() {
        Home home = startHome();

        // Level 0's wall: five bricks in the first row, then the title's gap, then the rest.
        assertTrue(home.bricks.size() > 10);
        // The first five bricks share one row, and brick 5's top lies below brick 0's bottom,
        // leaving the gap the title sits in.
        assertEquals(home.bricks.get(0).getYPos(), home.bricks.get(4).getYPos(), 0.01);
        assertSame(home.rootLayout, home.title.getParent());
        assertTrue(home.bricks.get(0).getBottomPos() < home.bricks.get(5).getTopPos());

        assertEquals(100, home.levelViews.size());
        for (int i = 0; i < 12; i++) {
            assertSame(home.rootLayout, home.levelViews.get(i).getParent());
        }
        // A tile off the first page has no parent until its page is shown.
        assertNull(home.levelViews.get(12).getParent());
        // On a fresh install only level 1 is open.
        assertTrue(home.levelViews.get(0).isUnlocked());
        assertFalse(home.levelViews.get(1).isUnlocked());

        List<String> buttons = new ArrayList<String>();
        for (int i = 0; i < home.rootLayout.getChildCount(); i++) {
            View child = home.rootLayout.getChildAt(i);
            // ButtonViews with empty text are skipped, so the list holds only the labelled buttons
            // in child order.
            if (child instanceof ButtonView && !((ButtonView) child).text.isEmpty()) {
                buttons.add(((ButtonView) child).text);
            }
        }
        assertEquals(List.of("Triumphs", "Options", "Campaigns"), buttons);
        assertSame(home.rootLayout, home.levelsBar.getParent());
        // With nothing stored, neither the release notes nor the rating prompt appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void releaseNotesShowOnceAfterAnUpgrade() {
        Context context = RuntimeEnvironment.getApplication();
        // A stored version_code of 1 makes Home treat this start as the first after an upgrade.
        context.getSharedPreferences("app_info", 0).edit().putInt("version_code", 1).commit();
        startHome();
        AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("What's new with Angry?", shadowOf(notes).getTitle().toString());

        // After the first start, a second one shows no notes, so one showing is enough to stop
        // further ones.
        ShadowAlertDialog.reset();
        startHome();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ratingPromptShowsOnceAfterTheThirdWin() {
        Context context = RuntimeEnvironment.getApplication();
        // Two wins are counted, which is not yet enough for the prompt.
        DataHelper.incrementShowUserRatingsCount(context);
        DataHelper.incrementShowUserRatingsCount(context);
        startHome();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The third count makes the next start show the prompt, which cannot be dismissed by
        // cancelling.
        DataHelper.incrementShowUserRatingsCount(context);
        startHome();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Rate Us   : )", shadowOf(prompt).getTitle().toString());
        assertFalse(shadowOf(prompt).isCancelable());

        // Once shown, the prompt does not come back on later starts.
        ShadowAlertDialog.reset();
        startHome();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void arrowsSwipeAndBarPageThroughTheLevels() {
        Home home = startHome();
        // On page 0 the left arrow only shows a toast and the page stays.
        tap(home, home.leftButton);
        assertEquals("These are the first levels!", ShadowToast.getTextOfLatestToast());
        assertPageShown(home, 0);

        tap(home, home.rightButton);
        assertPageShown(home, 1);

        // A swipe from right to left across the tiles shows the next page.
        float y = (home.levelsTop + home.levelsBottom) / 2;
        home.rootLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0.9f * home.wallRight, y, 0));
        home.rootLayout.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 0.5f * home.wallRight, y, 0));
        home.rootLayout.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 0.1f * home.wallRight, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertPageShown(home, 2);

        // Moving the bar to its maximum shows page 8, the last: 100 tiles at 12 a page fill pages
        // 0 to 8.
        home.levelsBar.setProgress(home.levelsBar.getMax());
        assertPageShown(home, 8);
        tap(home, home.rightButton);
        assertEquals("More levels coming soon!", ShadowToast.getTextOfLatestToast());
        assertPageShown(home, 8);

        // The bar brings a page back before its slide out has ended: its tiles stay.
        press(home, (home.leftButton.left + home.leftButton.right) / 2, (home.leftButton.top + home.leftButton.bottom) / 2);
        home.levelsBar.setProgress(8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertPageShown(home, 8);
    }

    @Test
    public void pickingATileStartsGameOnlyWhenItIsOpen() {
        Context context = RuntimeEnvironment.getApplication();
        // A score of 8000 on level 13 is what makes level 14 open here.
        DataHelper.storeLevelScore(context, 13, 8000);
        Home home = startHome();

        LevelView locked = home.levelViews.get(1);
        // Tapping a locked tile shows a toast and starts no activity.
        tap(home, locked.getXPos(), locked.getYPos());
        assertEquals("This level is locked!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        LevelView first = home.levelViews.get(0);
        tap(home, first.getXPos(), first.getYPos());
        // A single level is started with an empty campaign name, not with no name at all.
        assertGameStarted(home, 1, "");

        // Level 14 is open after level 13's star; picking it is remembered for the next start.
        tap(home, home.rightButton);
        LevelView fourteenth = home.levelViews.get(13);
        tap(home, fourteenth.getXPos(), fourteenth.getYPos());
        assertGameStarted(home, 14, "");
        // A new Home opens on page 1, the page of the last level picked.
        assertPageShown(startHome(), 1);
    }

    static void assertGameStarted(Activity from, int level, String campaign) {
        // Each call takes the next recorded start from the shadow, so two calls in a row check two
        // starts in order.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(Game.class.getName(), started.getComponent().getClassName());
        // -1 is read back when the level extra is missing, which no real level number matches.
        assertEquals(level, started.getIntExtra("LEVEL_NUMBER", -1));
        assertEquals(campaign, started.getStringExtra("CAMPAIGN_DATA_MANAGER_NAME"));
    }

    @Test
    public void campaignStagesOpenInTurnAndOfferToResumeARun() {
        Context context = RuntimeEnvironment.getApplication();
        Home home = startHome();
        // Only stage 1 can be picked before any stage has been beaten.
        tap(home, button(home, "Campaigns"));
        Dialog stages = ShadowDialog.getLatestDialog();
        assertTrue(stages.findViewById(R.id.stage_1).isEnabled());
        for (int id : new int[]{R.id.stage_2, R.id.stage_3, R.id.stage_4, R.id.marathon}) {
            assertFalse(stages.findViewById(id).isEnabled());
        }
        // Picking stage 1 starts its level 1 under the stage's campaign name and closes the
        // picker.
        stages.findViewById(R.id.stage_1).performClick();
        assertGameStarted(home, 1, "campaign_info_stage1");
        assertFalse(stages.isShowing());

        // Stage 1 defeated opens stage 2, which has a run under way at level 30.
        DataHelper.storeCampaignScoreOrStarsIfHighest(context, CampaignStage.STAGE_1, 90000, 50);
        // A stored level of 30 is a run under way, so picking stage 2 asks before starting.
        DataHelper.storeCampaignLevel(context, CampaignStage.STAGE_2, 30);
        tap(home, button(home, "Campaigns"));
        stages = ShadowDialog.getLatestDialog();
        assertTrue(stages.findViewById(R.id.stage_2).isEnabled());
        assertFalse(stages.findViewById(R.id.stage_3).isEnabled());
        stages.findViewById(R.id.stage_2).performClick();
        Dialog inProgress = ShadowDialog.getLatestDialog();
        assertEquals("Stage 2 in progress!", ((TextView) inProgress.findViewById(R.id.title)).getText().toString());
        // Resume starts the stored level 30.
        inProgress.findViewById(R.id.resume).performClick();
        assertGameStarted(home, 30, "campaign_info_stage2");

        // Start over on the same dialog starts level 26 and writes 26 back as the run's level.
        inProgress.findViewById(R.id.start_over).performClick();
        assertGameStarted(home, 26, "campaign_info_stage2");
        assertEquals(26, DataHelper.readCampaignLevel(context, CampaignStage.STAGE_2));
    }
}
