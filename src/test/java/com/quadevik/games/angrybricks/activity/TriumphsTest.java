package com.quadevik.games.angrybricks.activity;

import static com.quadevik.games.angrybricks.activity.GameTest.idle;
import static com.quadevik.games.angrybricks.activity.GameTest.launchedGame;
import static com.quadevik.games.angrybricks.activity.GameWinTest.win;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.quadevik.games.angrybricks.R;
import com.quadevik.games.angrybricks.util.DataHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TriumphsTest {

    /**
     * The same application context that DataHelper writes to, so progress stored here before
     * startTriumphs() is what the activity reads.
     */
    final Context context = RuntimeEnvironment.getApplication();
    static final String PLAYER = System.getProperty("user.name");

    @After
    public void stopGames() {
        GameTest.stopAll();
    }

    static Triumphs startTriumphs() {
        Triumphs triumphs = Robolectric.buildActivity(Triumphs.class).setup().get();
        idle();
        return triumphs;
    }

    static List<String> sentToGames() {
        // ShadowLog keeps every message within a test until it is cleared, so this list grows
        // across calls; the count of 3 after a second start relies on that.
        return ShadowLog.getLogsForTag("Games").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    static void assertSignedIn(Activity triumphs, boolean signedIn) {
        // Signed in: the sign-in button is gone, sign-out and status are shown, and both Play
        // Games buttons are fully opaque. Signed out it is the reverse, with the buttons dimmed to
        // 0.4.
        assertEquals(signedIn ? View.GONE : View.VISIBLE, triumphs.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(signedIn ? View.VISIBLE : View.GONE, triumphs.findViewById(R.id.sign_out_button).getVisibility());
        assertEquals(signedIn ? View.VISIBLE : View.GONE, triumphs.findViewById(R.id.status_message).getVisibility());
        assertEquals(signedIn ? 1f : 0.4f, triumphs.findViewById(R.id.achievements).getAlpha(), 0.001);
        assertEquals(signedIn ? 1f : 0.4f, triumphs.findViewById(R.id.leaderboards).getAlpha(), 0.001);
    }

    @Test
    public void signingInSwapsTheButtonsSubmitsScoresAndLastsUntilSignOut() {
        // Seeds progress so that the first sign-in has something to submit: 500 goes to the
        // experience board, and level 1's 9000 goes to both level boards.
        DataHelper.addExpPoints(context, 500);
        DataHelper.storeLevelScore(context, 1, 9000);
        Triumphs triumphs = startTriumphs();
        assertSignedIn(triumphs, false);

        triumphs.findViewById(R.id.sign_in_button).performClick();
        idle();
        assertSignedIn(triumphs, true);
        assertEquals("Signed in as " + PLAYER, ((TextView) triumphs.findViewById(R.id.status_message)).getText().toString());
        assertEquals(List.of("submit 500 to YOUR_EXPERIENCE_LEADERBOARD_ID", "submit 9000 to YOUR_ALL_LEVELS_LEADERBOARD_ID",
                "submit 9000 to YOUR_HIGHEST_LEVEL_LEADERBOARD_ID"), sentToGames());

        // Signed in before: the next start signs in quietly, and sends no score twice.
        Triumphs again = startTriumphs();
        // A second start is signed in without a click, and the list still holds only the first
        // three submissions.
        assertSignedIn(again, true);
        assertEquals(3, sentToGames().size());

        again.findViewById(R.id.sign_out_button).performClick();
        idle();
        assertSignedIn(again, false);
        assertEquals("Signed out   : ' (", ShadowToast.getTextOfLatestToast());
        // After signing out, a fresh start stays signed out.
        assertSignedIn(startTriumphs(), false);
    }

    @Test
    public void achievementsAndLeaderboardsOpenWhenSignedInAndPromptOtherwise() {
        Triumphs triumphs = startTriumphs();
        triumphs.findViewById(R.id.achievements).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You just need to sign in to view achievements.", shadowOf(prompt).getMessage().toString());
        // No activity is started while signed out; only the prompt appears.
        assertNull(shadowOf(triumphs).getNextStartedActivityForResult());

        triumphs.findViewById(R.id.leaderboards).performClick();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You just need to sign in to view leaderboards.", shadowOf(prompt).getMessage().toString());
        // The prompt's positive button signs in directly.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertSignedIn(triumphs, true);

        assertOpensPlayGames(triumphs, triumphs.getWindow().getDecorView());

        // The game's panel dialog opens them too.
        Game game = GameTest.startGame(1, "");
        // Pausing opens a dialog, read from the Game's "dialog" field through GameTest.get, whose
        // view holds its own achievements and leaderboards buttons.
        game.findViewById(R.id.pause).performClick();
        idle();
        assertOpensPlayGames(game, GameTest.<Dialog>get(game, "dialog").getWindow().getDecorView());
    }

    static void assertOpensPlayGames(Activity activity, View buttons) {
        buttons.findViewById(R.id.achievements).performClick();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        buttons.findViewById(R.id.leaderboards).performClick();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aWinSendsIncrementsOnceOnlyUnlocksAndHigherScoresWhenSignedIn() {
        Game signedOut = launchedGame(2);
        win(signedOut, 0, 10);
        // A win while signed out sends nothing, although the level is still played and won.
        assertTrue(sentToGames().isEmpty());

        startTriumphs().findViewById(R.id.sign_in_button).performClick();
        idle();
        // Clears the sign-in submissions so that only the win's messages are checked.
        ShadowLog.clear();
        Game game = launchedGame(3);
        win(game, 0, 10);
        List<String> sent = sentToGames();
        assertTrue(sent.contains("increment YOUR_ANGRY_BRICK_MAIMER_ACHIEVEMENT_ID by 1"));
        assertTrue(sent.contains("increment YOUR_ANGRY_BRICK_SLAYER_ACHIEVEMENT_ID by 1"));
        assertTrue(sent.contains("increment YOUR_STAR_GAZER_ACHIEVEMENT_ID by 1"));
        assertTrue(sent.contains("unlock YOUR_LIFE_PRESERVER_ACHIEVEMENT_ID"));
        assertTrue(sent.contains("unlock YOUR_POWERUPAPHOBIC_ACHIEVEMENT_ID"));
        assertTrue(sent.contains("submit 600 to YOUR_ALL_LEVELS_LEADERBOARD_ID"));
        // The unlock is also recorded locally for the player, and the second win relies on this
        // when it expects no repeat unlock.
        assertTrue(DataHelper.isAchievementUnlocked(context, PLAYER, "YOUR_LIFE_PRESERVER_ACHIEVEMENT_ID"));

        // A second, lower win: the increments go again, the unlocks and lower figures do not.
        ShadowLog.clear();
        Game again = launchedGame(4);
        win(again, 0, 4);
        sent = sentToGames();
        assertTrue(sent.contains("increment YOUR_ANGRY_BRICK_MAIMER_ACHIEVEMENT_ID by 1"));
        assertFalse(sent.contains("unlock YOUR_LIFE_PRESERVER_ACHIEVEMENT_ID"));
        assertTrue(sent.contains("unlock YOUR_NICK_OF_TIME_ACHIEVEMENT_ID"));
        // The lower second win sends nothing to the highest-level board.
        assertFalse(sent.stream().anyMatch(msg -> msg.endsWith("YOUR_HIGHEST_LEVEL_LEADERBOARD_ID")));
        // The all-levels figure the test expects after the third signed-out or signed-in win is
        // written as the sum 300 + 300 + 150 = 750.
        assertTrue(sent.contains("submit " + (300 + 300 + 150) + " to YOUR_ALL_LEVELS_LEADERBOARD_ID"));
    }
}
