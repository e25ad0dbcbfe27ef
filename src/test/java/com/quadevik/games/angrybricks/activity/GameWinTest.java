/*
 * Drives a launched Game to the end of a level and checks what the end dialog shows and what
 * DataHelper stores afterwards. The static win helper sets up the game: it keeps one level-1
 * brick, sets the score and clock, and puts the ball just under the brick moving up. It then runs
 * the game until the dialog shows and waits while the remaining seconds are counted off. Each test
 * reads the finished dialog through text and imageOf, then compares DataHelper's stored values
 * with sums it works out itself. The cases are a new best, a lower score, auto mode, a campaign's
 * last two levels, and a campaign loss with continues.
 */
package com.quadevik.games.angrybricks.activity;

import static com.quadevik.games.angrybricks.activity.GameTest.get;
import static com.quadevik.games.angrybricks.activity.GameTest.idle;
import static com.quadevik.games.angrybricks.activity.GameTest.launchedGame;
import static com.quadevik.games.angrybricks.activity.GameTest.onlyBall;
import static com.quadevik.games.angrybricks.activity.GameTest.runOutOfTime;
import static com.quadevik.games.angrybricks.activity.GameTest.runUntil;
import static com.quadevik.games.angrybricks.activity.GameTest.set;
import static com.quadevik.games.angrybricks.activity.GameTest.sleep;
import static com.quadevik.games.angrybricks.activity.GameTest.startGame;
import static com.quadevik.games.angrybricks.activity.GameTest.tapScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadevik.games.angrybricks.R;
import com.quadevik.games.angrybricks.enums.CampaignStage;
import com.quadevik.games.angrybricks.util.DataHelper;
import com.quadevik.games.angrybricks.view.Ball;
import com.quadevik.games.angrybricks.view.Brick;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameWinTest {

    /**
     * The application context that DataHelper writes to and reads from, so values seeded here
     * before a launch are what the game starts with.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopGames() {
        // Runs after every test, whatever its outcome, so a game from one test is handed to
        // GameTest.stopAll before the next test builds its own.
        GameTest.stopAll();
    }

    /** Leaves one brick, then breaks it with the level's score and clock as given. */
    static Dialog win(Game game, int scoreBefore, int secondsLeft) {
        // retainAll below edits this list itself, which is how the helper leaves the game with
        // only its last brick.
        List<Brick> bricks = get(game, "bricks");
        Brick last = bricks.get(bricks.size() - 1);
        bricks.retainAll(List.of(last));
        // Set to level 1 so that, as the helper's doc says, the one hit breaks it and ends the
        // level.
        last.setLevel(1);
        set(game, "score", scoreBefore);
        set(game, "secondsLeft", secondsLeft);
        // onlyBall gives the game's single ball, which is aimed at the brick below.
        Ball ball = onlyBall(game);
        ball.setXPos(last.getXPos());
        // One pixel above the brick's bottom edge plus half the ball's radius, so with dx 0 and a
        // negative dy the ball meets the brick on its next moves.
        ball.setYPos(last.getBottomPos() - 1 + ball.getRadius() / 2);
        ball.setDx(0);
        ball.setDyNeg();
        // Steps the game until the dialog field's dialog is showing, which is the point the brick
        // has broken and the level ended.
        runUntil(game, () -> ((Dialog) get(game, "dialog")).isShowing());
        // The seconds left count into the score, 25 points each.
        long end = System.currentTimeMillis() + 8000;
        // Polls until secondsLeft reaches 0, with an 8-second wall-clock limit so a clock that
        // never drains ends the wait instead of hanging the test.
        while ((Integer) get(game, "secondsLeft") > 0 && System.currentTimeMillis() < end) {
            sleep(10);
            idle();
        }
        // One more pause and idle run main-looper work queued after the count reached 0 before the
        // dialog is handed back.
        sleep(60);
        idle();
        return get(game, "dialog");
    }

    /**
     * Throws if the id is missing from the dialog or is not a TextView, which fails the calling
     * test.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Checks visibility first so a hidden star fails here, then returns the resource id its
     * drawable was built from, as Robolectric's shadow records it.
     */
    static int imageOf(Dialog dialog, int id) {
        ImageView star = dialog.findViewById(id);
        assertEquals(View.VISIBLE, star.getVisibility());
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void winningCountsTheClockStarsTheScoreAndStoresIt() {
        // A stored best of 11000 is below this win's total, so the dialog should call it a high
        // score.
        DataHelper.storeLevelScore(context, 3, 11000);
        Game game = launchedGame(3);
        Dialog dialog = win(game, 10000, 100);

        // 10000 set before the hit, 50 gained when the brick breaks, and 100 seconds at 25 each
        // give 12550.
        int finalScore = 10000 + 50 + 100 * 25;
        assertEquals(finalScore, (int) (Integer) get(game, "score"));
        // %,d groups thousands, so the dialog should read 12,550.
        assertEquals(String.format("%,d", finalScore), text(dialog, R.id.score));
        assertEquals("High Score", text(dialog, R.id.title));
        for (int star : new int[]{R.id.star_one, R.id.star_two, R.id.star_three}) {
            assertEquals(R.drawable.star_blue, imageOf(dialog, star));
        }
        assertEquals(finalScore, DataHelper.readLevelScore(context, 3));
        // Experience is a tenth of the level score: 12550 / 10 = 1255.
        assertEquals(finalScore / 10, DataHelper.readExpPoints(context));
        assertEquals(1, DataHelper.readLevelsPlayed(context));
        // Each win adds one to this count; HomeTest shows the rating prompt appearing at three.
        assertEquals(1, context.getSharedPreferences("home_info", 0).getInt("show_user_ratings_popup_count", 0));
        // The win is logged under the GAv4 tag with the level number padded to three digits and
        // the final score as its value.
        assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(log ->
                log.msg.contains("&ea=Win") && log.msg.contains("&el=Level 003") && log.msg.contains("&ev=" + finalScore)));

        // The stored score opens the next level from the dialog.
        dialog.findViewById(R.id.next_level).performClick();
        idle();
        HomeTest.assertGameStarted(game, 4, "");
    }

    @Test
    public void aLowerScoreKeepsTheBestAndShowsYellowStars() {
        // The stored 20000 is above this run's 7550, so the best must stay as it was.
        DataHelper.storeLevelScore(context, 3, 20000);
        Game game = launchedGame(3);
        Dialog dialog = win(game, 7000, 20);

        assertEquals("Level Complete", text(dialog, R.id.title));
        assertEquals(R.drawable.three_star, imageOf(dialog, R.id.star_one));
        assertEquals(R.drawable.three_star, imageOf(dialog, R.id.star_two));
        // The third star is checked directly because imageOf would fail on a view that is not
        // visible.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.star_three).getVisibility());
        assertEquals(20000, DataHelper.readLevelScore(context, 3));
        // Experience grows even without a new best: (7000 + 50 + 500) / 10 = 755.
        assertEquals((7000 + 50 + 20 * 25) / 10, DataHelper.readExpPoints(context));
    }

    @Test
    public void autoModeStoresNothing() {
        // Started with startGame rather than launchedGame so that auto mode can be checked on
        // before the first tap starts play.
        Game game = startGame(3, "");
        ((CheckBox) game.findViewById(R.id.auto_mode)).setChecked(true);
        tapScreen(game);
        game.paused = true;
        sleep(20);
        win(game, 0, 10);
        // With auto mode on, neither the level score nor experience is written.
        assertEquals(0, DataHelper.readLevelScore(context, 3));
        assertEquals(0, DataHelper.readExpPoints(context));
    }

    @Test
    public void campaignCarriesLivesAndScoreAndTheLastLevelStoresTheStageBest() {
        CampaignStage stage = CampaignStage.STAGE_1;
        // Seeds a stage 1 run at level 24 with 5 lives and 3000 points, which launchedGame should
        // show on the game's own labels.
        DataHelper.storeCampaignLevel(context, stage, 24);
        DataHelper.storeCampaignLives(context, stage, 5);
        DataHelper.storeCampaignScore(context, stage, 3000);
        Game game = launchedGame(24, stage.getDataManagerName());
        assertEquals("5", ((TextView) game.findViewById(R.id.lives)).getText().toString());
        assertEquals("3,000", ((TextView) game.findViewById(R.id.score)).getText().toString());

        Dialog dialog = win(game, 1000, 10);
        // In a campaign the restart_level button is the way on, labelled Continue, and next_level
        // is hidden.
        Button next = dialog.findViewById(R.id.restart_level);
        assertEquals("Continue", next.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.next_level).getVisibility());
        // 1000 + 50 + 10 * 25 = 1300, added to the carried 3000 for a run total of 4300.
        int levelScore = 1000 + 50 + 10 * 25;
        assertEquals(3000 + levelScore, DataHelper.readCampaignScore(context, stage));
        // The run moves from level 24 to 25 and keeps its 5 lives.
        assertEquals(25, DataHelper.readCampaignLevel(context, stage));
        assertEquals(5, DataHelper.readCampaignLives(context, stage));
        assertEquals(1, DataHelper.readCampaignStars(context, stage));
        next.performClick();
        idle();
        HomeTest.assertGameStarted(game, 25, stage.getDataManagerName());

        // Level 25 is the last level of stage 1, so winning it ends the stage.
        Game last = launchedGame(25, stage.getDataManagerName());
        assertEquals(String.format("%,d", 3000 + levelScore), ((TextView) last.findViewById(R.id.score)).getText().toString());
        dialog = win(last, 8000, 10);
        // 4300 carried plus 8000 + 50 + 250 gives 12600.
        int total = 3000 + levelScore + 8000 + 50 + 10 * 25;
        assertEquals("Stage 1 Complete!", text(dialog, R.id.title));
        assertEquals(String.format("%,d", total), text(dialog, R.id.score));
        assertEquals(total, DataHelper.readHighestCampaignScore(context, stage));
        // One star from level 24 and two from this win give a stage best of 3.
        assertEquals(1 + 2, DataHelper.readHighestCampaignStars(context, stage));
        assertTrue(DataHelper.isCampaignStageDefeated(context, stage));
        // After the stage is defeated the run's level goes back to 1.
        assertEquals(1, DataHelper.readCampaignLevel(context, stage));
    }

    @Test
    public void campaignLossOffersTheContinuesThenLosesTheStage() {
        CampaignStage stage = CampaignStage.STAGE_2;
        // Seeds a stage 2 run at level 30, and runOutOfTime makes the level be lost on time.
        DataHelper.storeCampaignLevel(context, stage, 30);
        Game game = launchedGame(30, stage.getDataManagerName());
        Dialog dialog = runOutOfTime(game);
        assertTrue(text(dialog, R.id.title).contains("You have 3 continues left"));
        // Taking a continue leaves 2 of 3, sets lives to 3 and restarts the same level.
        dialog.findViewById(R.id.yes).performClick();
        idle();
        assertEquals(2, DataHelper.readCampaignContinues(context, stage));
        assertEquals(3, DataHelper.readCampaignLives(context, stage));
        HomeTest.assertGameStarted(game, 30, stage.getDataManagerName());

        Game again = launchedGame(30, stage.getDataManagerName());
        dialog = runOutOfTime(again);
        assertTrue(text(dialog, R.id.title).contains("You have 2 continues left"));
        // Refusing with 2 continues left loses the stage: its level returns to 26 and the
        // continues are reset to 3.
        dialog.findViewById(R.id.no).performClick();
        idle();
        assertEquals("Stage 2 Lost!", text(dialog, R.id.title));
        // Once the stage is lost the dialog offers no restart.
        assertEquals(View.GONE, dialog.findViewById(R.id.restart_level).getVisibility());
        assertEquals(26, DataHelper.readCampaignLevel(context, stage));
        assertEquals(3, DataHelper.readCampaignContinues(context, stage));
    }
}
