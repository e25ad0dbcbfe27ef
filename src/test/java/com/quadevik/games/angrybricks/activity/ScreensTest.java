/*
 * Checks Home's neighbouring screens and what they share with the game: Triumphs' rank from stored
 * experience, the Scores tabs for levels and campaigns, Options settings and their effect on a
 * running Game, the Options actions with their fallbacks when no app can take an intent, tracker
 * hits logged under GAv4, and the brick theme adapter. Each screen is built with Robolectric, or
 * through TriumphsTest, HomeTest and GameTest helpers, and is read through its views, dialogs,
 * started intents and log. Values are seeded through DataHelper or default preferences first, so
 * each test sees them as stored data. After each test GameTest.stopAll is called for any game
 * started.
 */
package com.quadevik.games.angrybricks.activity;

import static com.quadevik.games.angrybricks.activity.GameTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.quadevik.games.angrybricks.R;
import com.quadevik.games.angrybricks.adapter.BrickThemeAdapter;
import com.quadevik.games.angrybricks.domain.BrickThemeItem;
import com.quadevik.games.angrybricks.enums.BrickTheme;
import com.quadevik.games.angrybricks.enums.CampaignStage;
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

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopGames() {
        GameTest.stopAll();
    }

    /**
     * Reads a TextView by id from a list row or a window's decor view.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Unlike GameWinTest's imageOf, this does not check visibility; it only returns the drawable's
     * source resource id.
     */
    static int imageOf(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void triumphsShowsTheRankFromStoredExperience() {
        // 250 experience is rank 2, 150 into that rank's 200, so the bar shows 150 / 200 = 75%.
        DataHelper.addExpPoints(context, 250);
        Triumphs triumphs = TriumphsTest.startTriumphs();
        assertEquals("Rank 2: Bright\nExp. 150/200", text(triumphs.getWindow().getDecorView(), R.id.experience_text));
        assertEquals(75, ((ProgressBar) triumphs.findViewById(R.id.exp_bar)).getProgress());

        // Past the last rank's end, the last rank stays with a full bar.
        DataHelper.addExpPoints(context, 200000);
        triumphs = TriumphsTest.startTriumphs();
        assertTrue(text(triumphs.getWindow().getDecorView(), R.id.experience_text).startsWith("Rank 50: Almighty\n"));
        assertEquals(100, ((ProgressBar) triumphs.findViewById(R.id.exp_bar)).getProgress());
    }

    @Test
    public void scoresTabsListLevelsAndCampaigns() {
        DataHelper.storeLevelScore(context, 1, 13000);
        DataHelper.storeLevelScore(context, 2, 8000);
        DataHelper.storeCampaignScoreOrStarsIfHighest(context, CampaignStage.STAGE_1, 45000, 40);
        Triumphs triumphs = TriumphsTest.startTriumphs();
        triumphs.findViewById(R.id.scores).performClick();
        // The Scores button starts Scores by intent, and the test builds Scores from that same
        // intent.
        Intent scoresIntent = shadowOf(triumphs).getNextStartedActivity();
        Scores scores = Robolectric.buildActivity(Scores.class, scoresIntent).setup().get();
        TabHost tabHost = scores.getTabHost();

        // Each tab's content is an intent, so the Levels tab is built as its own activity from it.
        Intent levelsIntent = shadowOf(shadowOf(tabHost).getSpecByTag("Levels")).getContentAsIntent();
        ScoresTab levelsTab = Robolectric.buildActivity(ScoresTab.class, levelsIntent).setup().get();
        ListView list = levelsTab.findViewById(R.id.scores_list);
        ListAdapter levels = list.getAdapter();
        assertEquals(100, levels.getCount());
        // A null convertView makes the adapter inflate a new row; the FrameLayout only serves as
        // its parent.
        View first = levels.getView(0, null, new FrameLayout(levelsTab));
        assertEquals("1", text(first, R.id.level));
        assertEquals("13,000", text(first, R.id.score));
        // A score of 13000 shows in cyan with a blue star, 8000 in yellow with two stars, and an
        // unplayed level with none.
        assertEquals(Color.CYAN, ((TextView) first.findViewById(R.id.score)).getCurrentTextColor());
        assertEquals(R.drawable.blue_star, imageOf(first, R.id.stars));
        View second = levels.getView(1, null, new FrameLayout(levelsTab));
        assertEquals(Color.YELLOW, ((TextView) second.findViewById(R.id.score)).getCurrentTextColor());
        assertEquals(R.drawable.two_star, imageOf(second, R.id.stars));
        assertEquals(R.drawable.zero_star, imageOf(levels.getView(2, null, new FrameLayout(levelsTab)), R.id.stars));
        // Two levels scored of 100; 13000 + 8000 = 21,000; 3 + 2 stars out of 3 per level across
        // 100 levels = 5/300.
        assertEquals("2/100", text(levelsTab.getWindow().getDecorView(), R.id.total_levels));
        assertEquals("21,000", text(levelsTab.getWindow().getDecorView(), R.id.total_score));
        assertEquals("5/300", text(levelsTab.getWindow().getDecorView(), R.id.total_stars));

        Intent campaignsIntent = shadowOf(shadowOf(tabHost).getSpecByTag("Campaigns")).getContentAsIntent();
        CampaignScoresTab campaignsTab = Robolectric.buildActivity(CampaignScoresTab.class, campaignsIntent).setup().get();
        ListAdapter stages = ((ListView) campaignsTab.findViewById(R.id.campaign_scores_list)).getAdapter();
        // Five rows: the four stages and Marathon.
        assertEquals(5, stages.getCount());
        View stage1 = stages.getView(0, null, new FrameLayout(campaignsTab));
        assertEquals("Stage 1", text(stage1, R.id.stage_name));
        assertEquals("45,000", text(stage1, R.id.score));
        assertEquals("40", text(stage1, R.id.stars));
        assertEquals("Marathon", text(stages.getView(4, null, new FrameLayout(campaignsTab)), R.id.stage_name));
    }

    @Test
    public void optionsKeepTheSettingsThatTheGameReads() {
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        for (String key : new String[]{"tap_to_pause", "sound_effects_enabled", "restart_level_confirmation"}) {
            // The three switches start on by default.
            assertTrue(((CheckBoxPreference) options.findPreference(key)).isChecked());
        }
        ((CheckBoxPreference) options.findPreference("tap_to_pause")).setChecked(false);
        ((CheckBoxPreference) options.findPreference("restart_level_confirmation")).setChecked(false);
        Preference sensitivity = options.findPreference("joystick_sensitivity");
        ((android.preference.SeekBarPreference) sensitivity).setProgress(10);
        // The seek bar writes its value straight to the default shared preferences.
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(context).getInt("joystick_sensitivity", 0));

        Game game = GameTest.startGame(5, "");
        // The stored 10 reaches the game's joystick as a sensitivity of 3.
        assertEquals(3f, GameTest.<com.quadevik.games.angrybricks.view.Joystick>get(game, "joystick").getSensitivity(), 0.001);
        GameTest.tapScreen(game);
        // With tap_to_pause off, two taps leave the game running.
        GameTest.tapScreen(game);
        assertFalse(game.paused);
        // With the restart confirmation off, restart starts level 5 again at once.
        game.findViewById(R.id.restart).performClick();
        HomeTest.assertGameStarted(game, 5, "");
    }

    static void click(Options options, String key) {
        Preference preference = options.findPreference(key);
        // Calls the preference's click listener directly, as a click on that row would; a
        // preference without a listener throws here.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    static String latestTitle() {
        // Title of the most recent alert dialog; throws if none has been shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void optionsHelpRateContactShareAndAbout() {
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        click(options, "help");
        assertEquals("Angry Help", latestTitle());
        click(options, "about");
        assertEquals("About Angry", latestTitle());

        click(options, "rate");
        assertEquals("Please Rate Us   : )", latestTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.parse("market://details?id=" + context.getPackageName()),
                shadowOf(options).getNextStartedActivity().getData());
        // With no store to take it, the player is told.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(options, "rate");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Sorry, couldn't launch Google Play", ShadowToast.getTextOfLatestToast());
        // Turned back off so the contact and share intents below are recorded normally.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        click(options, "contact");
        Intent chooser = shadowOf(options).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email intent is wrapped in a chooser, so it is read from the chooser's EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Feedback: Angry Bricks for Android", email.getStringExtra(Intent.EXTRA_SUBJECT));

        click(options, "share");
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Angry Share", latestTitle());
        // Share offers three ways: Email as positive, Facebook as neutral and Text as negative.
        assertEquals("Email", share.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Facebook", share.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Text", share.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        share.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Text starts an intent carrying the message in sms_body.
        Intent sms = shadowOf(options).getNextStartedActivity();
        assertTrue(sms.getStringExtra("sms_body").startsWith("Check out Angry Bricks for Android!"));
        // With no messaging app, the player is told.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(options, "share");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Sorry, couldn't launch a text app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyScreenAndEachLevelStartAndLossReachTheTracker() {
        HomeTest.startHome();
        TriumphsTest.startTriumphs();
        Robolectric.buildActivity(Options.class).setup();
        Robolectric.buildActivity(Scores.class).setup();
        Game game = GameTest.launchedGame(7);
        // One second left, and running until the clock reaches 0, makes level 7 end as a loss.
        GameTest.set(game, "secondsLeft", 1);
        GameTest.runUntil(game, () -> GameTest.<Integer>get(game, "secondsLeft") <= 0);
        idle();

        // Every message logged under the GAv4 tag, in order.
        List<String> hits = ShadowLog.getLogsForTag("GAv4").stream().map(log -> log.msg).collect(Collectors.toList());
        List<String> screens = new ArrayList<String>();
        for (String hit : hits) {
            if (hit.contains("&t=screenview")) {
                // Takes the screen name after &cd=, so a hit holding &cd=Home gives Home.
                screens.add(hit.replaceAll(".*&cd=(\\w+).*", "$1"));
            }
        }
        // Exactly one screen view per screen, in the order they were built.
        assertEquals(List.of("Home", "Triumphs", "Options", "Scores", "Game"), screens);
        assertTrue(hits.stream().anyMatch(hit -> hit.contains("&ea=Start") && hit.contains("&el=Level 007")));
        // The loss is logged for level 007 with a value of 0.
        assertTrue(hits.stream().anyMatch(hit -> hit.contains("&ea=Lose") && hit.contains("&el=Level 007")
                && hit.contains("&ev=0")));
    }

    @Test
    public void themeListShowsEachThemeWithThreeBricks() {
        List<BrickThemeItem> items = new ArrayList<BrickThemeItem>();
        // One item per BrickTheme value, so the count below is the number of themes.
        for (BrickTheme theme : BrickTheme.values()) {
            items.add(new BrickThemeItem(theme));
        }
        BrickThemeAdapter adapter = new BrickThemeAdapter(context, items);
        assertEquals(5, adapter.getCount());
        // Index 1 is the Neon theme, whose row shows that theme's three brick drawables.
        View row = adapter.getView(1, null, new FrameLayout(context));
        assertEquals("Neon", text(row, R.id.theme_title));
        assertEquals(R.drawable.brick1_neon, imageOf(row, R.id.brick1));
        assertEquals(R.drawable.brick2_neon, imageOf(row, R.id.brick2));
        assertEquals(R.drawable.brick3_neon, imageOf(row, R.id.brick3));
        // The Neon row is passed back as convertView for index 4, so the row must be refilled with
        // Metallic's title and bricks.
        View recycled = adapter.getView(4, row, new FrameLayout(context));
        assertEquals("Metallic", text(recycled, R.id.theme_title));
        assertEquals(R.drawable.brick3_metallic, imageOf(recycled, R.id.brick3));
    }
}
