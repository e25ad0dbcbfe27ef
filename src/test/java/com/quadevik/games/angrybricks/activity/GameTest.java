/*
 * Drives Game under Robolectric through intents, touch events and button clicks, and reads and
 * writes its private fields by name through reflection. Every game built is kept in a static list,
 * and after each test stopAll presses back on each one so its timers do not run on. A typical test
 * starts a level, launches the ball and pauses, places balls, bricks or powerups by hand, and then
 * calls runUntil. runUntil unpauses, alternates short real sleeps with main-looper idles until the
 * condition holds, and pauses again. Because the clock keeps real time, assertions on seconds
 * allow one tick.
 */
package com.quadevik.games.angrybricks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadevik.games.angrybricks.R;
import com.quadevik.games.angrybricks.enums.BallType;
import com.quadevik.games.angrybricks.enums.PowerupType;
import com.quadevik.games.angrybricks.util.DataHelper;
import com.quadevik.games.angrybricks.util.LevelHelper;
import com.quadevik.games.angrybricks.view.Ball;
import com.quadevik.games.angrybricks.view.Brick;
import com.quadevik.games.angrybricks.view.Bumper;
import com.quadevik.games.angrybricks.view.Joystick;
import com.quadevik.games.angrybricks.view.Powerup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Static so that the static helpers can register games; cleared by stopAll after each test.
     */
    static final List<Game> games = new ArrayList<Game>();
    final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopGames() {
        stopAll();
    }

    /** Leaving a game stops its timers. */
    static void stopAll() {
        for (Game game : games) {
            game.onBackPressed();
        }
        games.clear();
    }

    /**
     * An empty campaign string starts a level outside any campaign, and the campaign tests pass
     * campaign_info_stage1. setup takes the activity through create, start and resume.
     */
    static ActivityController<Game> buildGame(int level, String campaign) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game.class);
        intent.putExtra("LEVEL_NUMBER", level);
        intent.putExtra("CAMPAIGN_DATA_MANAGER_NAME", campaign);
        ActivityController<Game> controller = Robolectric.buildActivity(Game.class, intent).setup();
        // Registered before idling, so stopAll still reaches this game if the idle throws.
        games.add(controller.get());
        idle();
        return controller;
    }

    static Game startGame(int level, String campaign) {
        return buildGame(level, campaign).get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast is unchecked and the caller's target type decides it, so assigning to int unboxes
     * an Integer and a wrong type fails with ClassCastException at the caller. A missing field
     * becomes an AssertionError.
     */
    @SuppressWarnings("unchecked")
    static <T> T get(Game game, String name) {
        try {
            Field field = Game.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Game game, String name, Object value) {
        try {
            Field field = Game.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(game, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the game's timers run until the condition holds, then pauses the game again. */
    static void runUntil(Game game, BooleanSupplier condition) {
        // paused is a field of Game that is set directly here. The loop gives up after 8000 ms of
        // wall time.
        game.paused = false;
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("the game never got there");
            }
            // Sleeping 2 ms lets the game's timers advance, and idle runs whatever they posted to
            // the main looper before the condition is checked again.
            sleep(2);
            idle();
        }
        // After pausing, the 20 ms sleep and the idle let work already posted be run, so the state
        // read next stays still.
        game.paused = true;
        sleep(20);
        idle();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void touch(Game game, int action, float x, float y) {
        // obtain takes down time, event time, action, x, y and meta state; both times are 0.
        game.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    static void tapScreen(Game game) {
        // The point (100, 300) is used for plain taps: on a waiting ball the tap launches it, and
        // on a running game it pauses the game, as pauseButtonTapAndLeavingPauseAndResumeGoesOn
        // shows.
        touch(game, MotionEvent.ACTION_DOWN, 100, 300);
        touch(game, MotionEvent.ACTION_UP, 100, 300);
    }

    /** Starts a level, launches its ball and pauses it, ready for a test to set a scene. */
    static Game launchedGame(int level) {
        return launchedGame(level, "");
    }

    static Game launchedGame(int level, String campaign) {
        Game game = startGame(level, campaign);
        tapScreen(game);
        // Confirms the tap launched the ball before the scene is frozen.
        assertFalse((Boolean) get(game, "ballToStart"));
        game.paused = true;
        sleep(20);
        return game;
    }

    static Ball onlyBall(Game game) {
        Set<Ball> balls = get(game, "balls");
        // Fails unless exactly one ball is in play.
        assertEquals(1, balls.size());
        return balls.iterator().next();
    }

    /** Lets the clock run out, and returns the dialog that the loss shows. */
    static Dialog runOutOfTime(Game game) {
        set(game, "secondsLeft", 1);
        // With one second set just before, the next tick reaches zero, and the loss dialog ends
        // the wait.
        runUntil(game, () -> ((Dialog) get(game, "dialog")).isShowing());
        return get(game, "dialog");
    }

    static String dialogTitle(Game game) {
        Dialog dialog = get(game, "dialog");
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void playAimsLaunchesMovesAndBreaksBricks() {
        Game game = startGame(1, "");
        int bricksInLevel = 0;
        // Counts cells above zero as bricks: a row {0, 2, 1, 0} adds 2, and the total must match
        // the bricks Game built.
        for (int[] row : LevelHelper.getLevel(context, 1).getArray()) {
            for (int cell : row) {
                bricksInLevel += cell > 0 ? 1 : 0;
            }
        }
        List<Brick> bricks = get(game, "bricks");
        assertEquals(bricksInLevel, bricks.size());
        assertTrue((Boolean) get(game, "ballToStart"));

        // Aiming: the joystick tilts the waiting ball's course.
        Joystick joystick = get(game, "joystick");
        Ball ball = onlyBall(game);
        // The touch starts at the joystick's base x. Moving 40 px right must bring the knob
        // exactly there and turn the waiting ball right and up, since y grows downward.
        touch(game, MotionEvent.ACTION_DOWN, joystick.getBaseX(), 400);
        touch(game, MotionEvent.ACTION_MOVE, joystick.getBaseX() + 40, 400);
        assertEquals(joystick.getBaseX() + 40, joystick.getTopX(), 0.01);
        assertTrue(ball.getDx() > 0);
        assertTrue(ball.getDy() < 0);
        touch(game, MotionEvent.ACTION_UP, joystick.getBaseX() + 40, 400);

        tapScreen(game);
        assertFalse((Boolean) get(game, "ballToStart"));

        // Launched, the joystick moves the bumper.
        Bumper bumper = get(game, "bumper");
        float bumperX = bumper.getXPos();
        touch(game, MotionEvent.ACTION_DOWN, joystick.getBaseX(), 400);
        touch(game, MotionEvent.ACTION_MOVE, joystick.getBaseX() - 50, 400);
        assertTrue(bumper.getXPos() < bumperX);
        // The knob halfway along its track puts the bumper halfway to the wall.
        touch(game, MotionEvent.ACTION_MOVE, (joystick.getBaseX() + joystick.getAllowableRightX()) / 2, 400);
        float wallRight = get(game, "wallRight");
        assertEquals((joystick.getBaseX() + wallRight) / 2, bumper.getXPos(), 0.5);

        // A hit from below lowers a brick's strength and scores 25.
        game.paused = true;
        sleep(20);
        Brick brick = bricks.get(bricks.size() - 1);
        ball.setXPos(brick.getXPos());
        // Puts the ball against the brick's underside, moving straight up.
        ball.setYPos(brick.getBottomPos() - 1 + ball.getRadius() / 2);
        ball.setDx(0);
        ball.setDyNeg();
        runUntil(game, () -> brick.getLevel() == 2);
        assertEquals(25, (int) (Integer) get(game, "score"));
        // The bounce sends the ball back down.
        assertTrue(ball.getDy() > 0);

        // Destroyed, it scores again and drops its powerup.
        brick.setLevel(1);
        Powerup powerup = new Powerup(game, PowerupType.PLUS_100, 20);
        brick.setPowerup(powerup);
        ball.setXPos(brick.getXPos());
        ball.setYPos(brick.getBottomPos() - 1 + ball.getRadius() / 2);
        ball.setDyNeg();
        // Clearing the last hit brick lets the same brick be hit again.
        ball.setLastHitBrick(null);
        runUntil(game, () -> !bricks.contains(brick));
        // The score goes from 25 to 75, so destroying the brick adds 50.
        assertEquals(75, (int) (Integer) get(game, "score"));
        assertTrue(((Set<?>) get(game, "powerups")).contains(powerup));

        // The clock counts down while the ball is in play.
        int secondsLeft = get(game, "secondsLeft");
        runUntil(game, () -> (Integer) get(game, "secondsLeft") < secondsLeft);
        TextView clock = game.findViewById(R.id.clock);
        int shown = (Integer) get(game, "secondsLeft");
        // The clock shows minutes and two-digit seconds: 95 seconds reads 1:35.
        assertEquals(shown / 60 + ":" + String.format("%02d", shown % 60), clock.getText().toString());
    }

    @Test
    public void ballBouncesOffWallsAndBumper() {
        Game game = launchedGame(1);
        Ball ball = onlyBall(game);
        Bumper bumper = get(game, "bumper");
        float wallRight = get(game, "wallRight");

        // Each wall is reached by placing the ball one pixel inside it, moving toward it, and then
        // waiting for that speed component to flip sign.
        ball.setXPos(wallRight - 1);
        ball.setYPos(bumper.getTopPos() - 200);
        ball.setDxPos();
        runUntil(game, () -> ball.getDx() < 0);

        ball.setXPos(1);
        runUntil(game, () -> ball.getDx() > 0);

        float wallTop = get(game, "wallTop");
        ball.setYPos(wallTop + 1);
        ball.setDyNeg();
        runUntil(game, () -> ball.getDy() > 0);

        // On the bumper's right half the ball leaves upward and to the right.
        ball.setXPos(bumper.getXPos() + bumper.getBumperWidth() / 4);
        ball.setYPos(bumper.getTopPos() + 1 - ball.getRadius() / 2);
        // dx is made leftward first, so leaving to the right shows that the bumper's half sets the
        // direction, not the incoming course.
        ball.setDx(-Math.abs(ball.getDx()));
        ball.setDyPos();
        runUntil(game, () -> ball.getDy() < 0);
        assertTrue(ball.getDx() > 0);
    }

    @Test
    public void droppedLastBallCostsALifeAndTheLastLifeEndsTheGame() {
        Game game = launchedGame(1);
        float wallBottom = get(game, "wallBottom");
        Ball ball = onlyBall(game);
        ball.setYPos(wallBottom + 1);
        ball.setDyPos();
        // The wait ends when a new ball is waiting to start; lives then read 2 and the score -500,
        // and the lives view shows 2.
        runUntil(game, () -> (Boolean) get(game, "ballToStart"));
        assertEquals(2, (int) (Integer) get(game, "lives"));
        assertEquals(-500, (int) (Integer) get(game, "score"));
        assertEquals("2", ((TextView) game.findViewById(R.id.lives)).getText().toString());
        assertTrue(onlyBall(game) != ball);

        game.paused = false;
        tapScreen(game);
        game.paused = true;
        sleep(20);
        set(game, "lives", 1);
        Ball next = onlyBall(game);
        next.setYPos(wallBottom + 1);
        next.setDyPos();
        runUntil(game, () -> ((Dialog) get(game, "dialog")).isShowing());
        assertEquals("Game Over!", dialogTitle(game));
        // The lost game counts once as a level played, and no ball is left.
        assertEquals(1, DataHelper.readLevelsPlayed(context));
        assertTrue(((Set<?>) get(game, "balls")).isEmpty());
    }

    @Test
    public void clockRunningOutEndsTheGame() {
        Game game = launchedGame(1);
        runOutOfTime(game);
        assertEquals("Game Over!", dialogTitle(game));
        assertEquals(1, DataHelper.readLevelsPlayed(context));
    }

    /** Catches one powerup of the type on the bumper, with the game running until it is caught. */
    static void catchPowerup(Game game, PowerupType type) {
        Bumper bumper = get(game, "bumper");
        // The powerup is placed at the bumper's centre x and top edge, so it is caught as soon as
        // the game runs.
        Powerup powerup = new Powerup(game, type, 20);
        powerup.setXPos(bumper.getXPos());
        powerup.setYPos(bumper.getTopPos());
        Set<Powerup> powerups = get(game, "powerups");
        powerups.add(powerup);
        runUntil(game, () -> !powerups.contains(powerup));
    }

    static int score(Game game) {
        return get(game, "score");
    }

    static void assertSecondsAdded(Game game, int added, Runnable caught) {
        int before = get(game, "secondsLeft");
        caught.run();
        int after = get(game, "secondsLeft");
        // The clock may tick once meanwhile.
        assertTrue(after == before + added || after == before + added - 1);
    }

    static long ballsOfType(Game game, BallType type) {
        Set<Ball> balls = get(game, "balls");
        return balls.stream().filter(b -> b.getType() == type).count();
    }

    @Test
    public void everyPowerupDoesWhatItsTypeSays() {
        Game game = launchedGame(1);
        Ball ball = onlyBall(game);
        Bumper bumper = get(game, "bumper");
        Set<Ball> balls = get(game, "balls");
        // Keep the ball in the middle of the field, away from everything.
        float wallTop = get(game, "wallTop");
        ball.setYPos(wallTop + 400);

        // Each catch is checked against the score just before it, so earlier catches do not shift
        // the expected values.
        int score = score(game);
        catchPowerup(game, PowerupType.PLUS_100);
        assertEquals(score + 100, score(game));
        score = score(game);
        catchPowerup(game, PowerupType.PLUS_500);
        assertEquals(score + 500, score(game));
        score = score(game);
        catchPowerup(game, PowerupType.PLUS_1000);
        assertEquals(score + 1000, score(game));
        score = score(game);
        catchPowerup(game, PowerupType.JACKPOT);
        int jackpot = score(game) - score;
        // The jackpot is not fixed: any multiple of 25 from 2000 to 6000 passes.
        assertTrue(jackpot >= 2000 && jackpot <= 6000 && jackpot % 25 == 0);

        assertSecondsAdded(game, 5, () -> catchPowerup(game, PowerupType.SEC_5));
        assertSecondsAdded(game, 15, () -> catchPowerup(game, PowerupType.SEC_15));
        assertSecondsAdded(game, 45, () -> catchPowerup(game, PowerupType.SEC_45));

        score = score(game);
        catchPowerup(game, PowerupType.LIFE);
        // LIFE adds a life, taking 3 to 4, and adds 500 points.
        assertEquals(4, (int) (Integer) get(game, "lives"));
        assertEquals(score + 500, score(game));

        catchPowerup(game, PowerupType.LONG);
        assertEquals(Bumper.WIDTH_LONG, bumper.getBumperWidth(), 0.01);

        float speed = ball.getDxDyMagnitude();
        catchPowerup(game, PowerupType.FAST);
        // FAST multiplies the speed by 1.25 and SLOW brings it back to the ball's initial speed,
        // each within 1 percent of the speed before.
        assertEquals(speed * 1.25f, ball.getDxDyMagnitude(), speed * 0.01f);
        catchPowerup(game, PowerupType.SLOW);
        assertEquals(ball.getInitDxDyMagnitude(), ball.getDxDyMagnitude(), speed * 0.01f);

        catchPowerup(game, PowerupType.X3);
        assertEquals(25, (int) (Integer) get(game, "x3Count"));

        catchPowerup(game, PowerupType.FLOOR);
        assertEquals(3, (int) (Integer) get(game, "floorCount"));
        assertEquals(View.VISIBLE, game.findViewById(R.id.floor_line).getVisibility());

        catchPowerup(game, PowerupType.LASER);
        // Lasers appear only while the game runs, so the wait lasts until the set holds at least
        // two.
        runUntil(game, () -> ((Set<?>) get(game, "lasers")).size() >= 2);
        assertTrue((Integer) get(game, "laserCount") >= 18);

        int ballCount = balls.size();
        catchPowerup(game, PowerupType.MULTI);
        // MULTI adds three normal balls to those in play, and FIREBALL leaves two fireballs.
        assertEquals(ballCount + 3, ballsOfType(game, BallType.NORMAL));
        catchPowerup(game, PowerupType.FIREBALL);
        assertEquals(2, ballsOfType(game, BallType.FIREBALL));
        for (PowerupType type : new PowerupType[]{PowerupType.JUGGERNAUT, PowerupType.ROW_BREAKER,
                PowerupType.COLUMN_BREAKER, PowerupType.BOMB}) {
            catchPowerup(game, type);
            // Each of these powerup names is also a BallType name, and each catch must leave
            // exactly one ball of that type.
            assertEquals(1, ballsOfType(game, BallType.valueOf(type.name())));
        }
    }

    @Test
    public void pauseButtonTapAndLeavingPauseAndResumeGoesOn() {
        Game game = launchedGame(1);
        game.paused = false;

        // The pause button pauses and shows the Paused dialog; its resume button hides the dialog
        // and unpauses.
        game.findViewById(R.id.pause).performClick();
        idle();
        assertTrue(game.paused);
        assertEquals("Paused", dialogTitle(game));
        Dialog dialog = get(game, "dialog");
        dialog.findViewById(R.id.resume_level).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.paused);

        // Tapping a running game pauses it and shows the same dialog.
        tapScreen(game);
        assertTrue(game.paused);
        assertEquals("Paused", dialogTitle(game));
        dialog.findViewById(R.id.resume_level).performClick();
        idle();

        ActivityController<Game> controller = buildGame(1, "");
        Game left = controller.get();
        tapScreen(left);
        // A second game, launched by a tap, is paused by the activity's pause and stop, and shows
        // the Paused dialog once it is started and resumed.
        controller.pause().stop();
        assertTrue(left.paused);
        controller.start().resume();
        idle();
        assertEquals("Paused", dialogTitle(left));
        // The sound toggle is stored.
        ((Dialog) get(left, "dialog")).findViewById(R.id.sfx).performClick();
        // The preference defaults to true, so reading false proves the click stored the change.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound_effects_enabled", true));
    }

    @Test
    public void pauseDialogNavigatesBetweenLevels() {
        Game first = startGame(1, "");
        first.findViewById(R.id.pause).performClick();
        idle();
        Dialog dialog = get(first, "dialog");
        // Level 1 has no previous level, and with no score stored for it the next one stays
        // locked; neither button starts an activity.
        dialog.findViewById(R.id.previous_level).performClick();
        assertEquals("This is the first level!", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.next_level).performClick();
        assertEquals("The next level is locked!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(first).getNextStartedActivity());

        Game second = startGame(2, "");
        // Storing 5000 for level 2 unlocks the next level, so next starts level 3 and finishes
        // this game.
        DataHelper.storeLevelScore(context, 2, 5000);
        second.findViewById(R.id.pause).performClick();
        idle();
        dialog = get(second, "dialog");
        dialog.findViewById(R.id.next_level).performClick();
        idle();
        HomeTest.assertGameStarted(second, 3, "");
        assertTrue(second.isFinishing());

        Game third = startGame(2, "");
        third.findViewById(R.id.pause).performClick();
        idle();
        ((Dialog) get(third, "dialog")).findViewById(R.id.previous_level).performClick();
        idle();
        // Previous from level 2 starts level 1.
        HomeTest.assertGameStarted(third, 1, "");

        Game fourth = startGame(2, "");
        fourth.findViewById(R.id.pause).performClick();
        idle();
        ((Dialog) get(fourth, "dialog")).findViewById(R.id.all_levels).performClick();
        idle();
        // All levels finishes the game without starting another activity.
        assertTrue(fourth.isFinishing());
        assertNull(shadowOf(fourth).getNextStartedActivity());
    }

    @Test
    public void restartAsksUntilToldNotToAndIsRefusedInACampaign() {
        Game game = startGame(4, "");
        game.findViewById(R.id.restart).performClick();
        idle();
        assertEquals("Really restart?", dialogTitle(game));
        Dialog dialog = get(game, "dialog");
        // The confirmation hides the usual buttons row.
        assertEquals(View.GONE, dialog.findViewById(R.id.buttons).getVisibility());
        ((CheckBox) dialog.findViewById(R.id.dont_show_again)).setChecked(true);
        // Yes with don't show again checked stores the choice and restarts level 4.
        dialog.findViewById(R.id.yes).performClick();
        idle();
        assertFalse(DataHelper.shouldShowRestartLevelConfirmation(context));
        HomeTest.assertGameStarted(game, 4, "");

        Game again = startGame(4, "");
        again.findViewById(R.id.restart).performClick();
        idle();
        // With the choice stored, restart goes straight to a new game without a dialog.
        assertFalse(((Dialog) get(again, "dialog")).isShowing());
        HomeTest.assertGameStarted(again, 4, "");

        Game campaign = startGame(4, "campaign_info_stage1");
        campaign.findViewById(R.id.restart).performClick();
        // In a campaign, restart shows a toast and starts nothing.
        assertEquals("No restarting in Campaign Mode!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(campaign).getNextStartedActivity());
    }

    @Test
    public void everyThirdLevelStartLoadsAnAdUnlessPremium() {
        startGame(1, "");
        startGame(1, "");
        // The first two starts show no dialog and log nothing under the Ads tag.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());

        startGame(1, "");
        // The spinner showed while the ad loaded, and went when it answered and was shown.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The third start shows one dialog, already dismissed when checked, and logs one load and
        // one show of the ad unit.
        assertEquals(1, shown.size());
        assertFalse(shown.get(0).isShowing());
        assertEquals(List.of("load YOUR_AD_UNIT_ID AdRequest[YOUR_TEST_DEVICE_ID]", "show YOUR_AD_UNIT_ID"),
                ShadowLog.getLogsForTag("Ads").stream().map(log -> log.msg).collect(Collectors.toList()));
        assertEquals(3, DataHelper.readLevelsStarted(context));

        // With premium set, starts four to six show no further dialog and add no Ads log lines.
        DataHelper.setPremium(context, true);
        startGame(1, "");
        startGame(1, "");
        startGame(1, "");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(2, ShadowLog.getLogsForTag("Ads").size());
    }
}
