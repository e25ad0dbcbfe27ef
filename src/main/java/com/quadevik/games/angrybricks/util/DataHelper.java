/*
 * Persists the game's settings, scores and progress in Android SharedPreferences, and every
 * accessor is a static method that opens its preference file by name on each call. Related keys
 * are grouped into separate files: app info, home screen state, per-level scores, play counters,
 * billing, experience, achievements, leaderboards and brick theme. Each campaign stage gets its
 * own file, named by its data-manager name. Most counters follow a read, add and write pattern
 * through the matching read method. Every write ends with a synchronous commit, so a value is on
 * disk before the method returns.
 */
package com.quadevik.games.angrybricks.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.quadevik.games.angrybricks.domain.ScoresStats;
import com.quadevik.games.angrybricks.enums.BrickTheme;
import com.quadevik.games.angrybricks.enums.CampaignStage;

import java.util.Random;

public class DataHelper {

    /**
     * Separate file names let one group be cleared as a whole, as clearLevelScores does for
     * scores, without touching the others.
     */
    private static final String NAME_APP_INFO = "app_info";
    private static final String NAME_HOME_INFO = "home_info";
    private static final String NAME_GAME_STATS = "game_stats";
    private static final String NAME_SCORES = "scores";
    private static final String NAME_BILLING = "billing";

    /**
     * Every key in a file is built from user or achievement ids, so these files hold many dynamic
     * keys.
     */
    private static final String NAME_EXPERIENCE = "experience";
    private static final String NAME_ACHIEVEMENTS = "achievements";
    private static final String NAME_LEADERBOARDS = "leaderboards";
    private static final String NAME_BRICK_THEME = "brick_theme";

    public static void storeVersionCode(Context context) {
        Editor editor = context.getSharedPreferences(NAME_APP_INFO, 0).edit();
        // Paired with Deployment.handleNewVersion, which compares this stored code against the
        // installed one before calling here.
        editor.putInt("version_code", Deployment.getVersionCode(context));
        editor.commit();
    }

    public static int readVersionCode(Context context) {
        SharedPreferences pref = context.getSharedPreferences(NAME_APP_INFO, 0);
        // The default is Integer.MAX_VALUE, so on a fresh install no installed code can compare
        // greater, and release notes stay hidden until a code has been stored.
        return pref.getInt("version_code", Integer.MAX_VALUE);
    }

    public static void storeRestartLevelConfirmation(Context context, boolean value) {
        // Dialog and sound settings live in the app's default preference file rather than a named
        // one.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = pref.edit();
        editor.putBoolean("restart_level_confirmation", value);
        editor.commit();
    }

    public static boolean shouldShowRestartLevelConfirmation(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The confirmation is shown until it has been explicitly stored as false.
        return pref.getBoolean("restart_level_confirmation", true);
    }

    /**
     * Splits the level list into equal segments, one per theme, and picks the theme whose segment
     * holds the level. With 60 levels and 4 themes, segmentSize is 15.0, so level 31 gives index
     * 2.
     */
    public static void setBrickTheme(Context context, int levelNumber) {
        int totalLevels = LevelHelper.getLevels(context).size();
        BrickTheme[] allThemes = BrickTheme.values();
        double segmentSize = (double) totalLevels / allThemes.length;
        int themeIndex = (int) (levelNumber / segmentSize);
        // Clamping keeps the index inside the themes array. A negative level maps to the first
        // theme, and a level at or past the level count maps to the last one. With 60 levels,
        // level 60 would otherwise give index 4 of 4.
        themeIndex = (themeIndex < 0) ? 0 : themeIndex;
        themeIndex = (themeIndex >= allThemes.length) ? allThemes.length - 1 : themeIndex;
        BrickTheme themeToUse = allThemes[themeIndex];
        storeBrickTheme(context, themeToUse);
    }

    public static void storeBrickTheme(Context context, BrickTheme brickTheme) {
        SharedPreferences pref = context.getSharedPreferences(NAME_BRICK_THEME, 0);
        Editor editor = pref.edit();
        editor.putString("brick_theme", brickTheme.getDataManagerName());
        editor.commit();
    }

    public static BrickTheme readBrickTheme(Context context) {
        SharedPreferences pref = context.getSharedPreferences(NAME_BRICK_THEME, 0);
        // Falls back to CLASSIC when no theme has been stored yet.
        String brickThemeName = pref.getString("brick_theme", BrickTheme.CLASSIC.getDataManagerName());
        return BrickTheme.fromDataManagerName(brickThemeName);
    }

    /**
     * Works as a one-shot latch: a set flag is cleared before true is returned, so the popup is
     * reported once per time the flag is raised.
     */
    public static boolean shouldShowUserRatingsPopup(Context context) {
        SharedPreferences pref = context.getSharedPreferences(NAME_HOME_INFO, 0);
        if (pref.getBoolean("show_user_ratings_popup", false)) {
            Editor editor = pref.edit();
            editor.putBoolean("show_user_ratings_popup", false);
            editor.commit();
            return true;
        }
        return false;
    }

    public static void incrementShowUserRatingsCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(NAME_HOME_INFO, 0);
        Editor editor = pref.edit();
        int currentCount = pref.getInt("show_user_ratings_popup_count", 0);
        // The pre-increment means the stored value and currentCount both hold the new count.
        editor.putInt("show_user_ratings_popup_count", ++currentCount);
        editor.commit();

        // Uses an exact match, so the flag is raised only on the call that moves the count from 2
        // to 3, and later increments never raise it again.
        if (currentCount == 3) {
            // Reuses the same editor after its first commit, and only this boolean is new in the
            // second commit.
            editor.putBoolean("show_user_ratings_popup", true);
            editor.commit();
        }
    }

    public static void setSfxEnabled(Context context, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = pref.edit();
        editor.putBoolean("sound_effects_enabled", value);
        editor.commit();
    }

    /**
     * Defaults to false until setPremium stores otherwise.
     */
    public static boolean isPremiumEnabled(Context context) {
        SharedPreferences pref = context.getSharedPreferences(NAME_BILLING, 0);
        return pref.getBoolean("premium", false);
    }

    public static void setPremium(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(NAME_BILLING, 0);
        Editor editor = pref.edit();
        editor.putBoolean("premium", value);
        editor.commit();
    }

    public static int readLevelScore(Context context, int levelNumber) {
        SharedPreferences pref = context.getSharedPreferences(NAME_SCORES, 0);
        // The key is the level number written as a decimal string, such as "12".
        // LevelHelper.loadLevels reads it with its 0-based level index, and a level with no stored
        // score reads as 0.
        String key = levelNumber + "";
        return pref.getInt(key, 0);
    }

    public static void storeLevelScore(Context context, int levelNumber, int levelScore) {
        SharedPreferences pref = context.getSharedPreferences(NAME_SCORES, 0);
        Editor editor = pref.edit();
        String key = levelNumber + "";
        editor.putInt(key, levelScore);
        editor.commit();
    }

    /**
     * Wiping every score also resets the selected level to 1.
     */
    public static void clearLevelScores(Context context) {
        SharedPreferences pref = context.getSharedPreferences(NAME_SCORES, 0);
        Editor editor = pref.edit();
        editor.clear();
        editor.commit();
        storeSelectedLevel(context, 1);
    }

    public static void storeSelectedLevel(Context context, int level) {
        SharedPreferences pref = context.getSharedPreferences(NAME_HOME_INFO, 0);
        Editor editor = pref.edit();
        editor.putInt("selected_level", level);
        editor.commit();
    }

    /**
     * FOR TESTING ONLY!
     */
    public static void mockLevelScores(Context context) {
        SharedPreferences pref = context.getSharedPreferences(NAME_SCORES, 0);
        Editor editor = pref.edit();
        int levelsSize = LevelHelper.getLevels(context).size();
        for (int l = 1; l <= levelsSize; l++) {
            String key = l + "";
            // Each value falls between 5000 and 14999 inclusive, so mocked levels spread across
            // the star thresholds in LevelHelper.
            editor.putInt(key, new Random().nextInt(10000) + 5000);
        }
        editor.commit();
    }

    public static void incrementLevelsPlayed(Context context) {
        incrementCount(context, "levels_played");
    }

    public static int readLevelsPlayed(Context context) {
        return readCount(context, "levels_played");
    }

    public static void incrementLevelsStarted(Context context) {
        incrementCount(context, "levels_started");
    }

    public static int readLevelsStarted(Context context) {
        return readCount(context, "levels_started");
    }

    /**
     * Reads the current value through readCount before writing it back plus one. A missing key
     * therefore becomes 1.
     */
    private static void incrementCount(Context context, String key) {
        Editor editor = context.getSharedPreferences(NAME_GAME_STATS, 0).edit();
        editor.putInt(key, readCount(context, key) + 1);
        editor.commit();
    }

    private static int readCount(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(NAME_GAME_STATS, 0);
        return pref.getInt(key, 0);
    }

    public static void storeCampaignLevel(Context context, CampaignStage campaignStage, int level) {
        // Each campaign stage keeps its progress in a preference file of its own, so stages never
        // share keys.
        SharedPreferences pref = context.getSharedPreferences(campaignStage.getDataManagerName(), 0);
        Editor editor = pref.edit();
        editor.putInt("current_level", level);
        editor.commit();
    }

    public static int readCampaignLevel(Context context, CampaignStage campaignStage) {
        SharedPreferences pref = context.getSharedPreferences(campaignStage.getDataManagerName(), 0);
        // With no stored level, play resumes at the stage's own starting level.
        return pref.getInt("current_level", campaignStage.getStartingLevel());
    }

    /**
     * Adds to the running total rather than replacing it. A stored 500 plus an additional 200
     * becomes 700.
     */
    public static void storeCampaignScore(Context context, CampaignStage campaignStage, int additionalScore) {
        SharedPreferences pref = context.getSharedPreferences(campaignStage.getDataManagerName(), 0);
        Editor editor = pref.edit();
        int currentScore = readCampaignScore(context, campaignStage);
        editor.putInt("current_score", (currentScore + additionalScore));
        editor.commit();
    }

    public static int readCampaignScore(Context context, CampaignStage campaignStage) {
        SharedPreferences pref = context.getSharedPreferences(campaignStage.getDataManagerName(), 0);
        return pref.getInt("current_score", 0);
    }

    public static void storeCampaignLives(Context context, CampaignStage campaignStage, int lives) {
        SharedPreferences pref = context.getSharedPreferences(campaignStage.getDataManagerName(), 0);
        Editor editor = pref.edit();
        editor.putInt("current_lives", lives);
        editor.commit();
    }

    public static int readCampaignLives(Context context, CampaignStage campaignStage) {
        SharedPreferences pref = context.getSharedPreferences(campaignStage.getDataManagerName(), 0);
        // A stage with no stored lives starts with 3.
        return pref.getInt("current_lives", 3);
    }

    /**
     * Stars accumulate the same way as the score: the stored count plus additionalStars.
     */
    public static void storeCampaignStars(Context context, CampaignStage campaignStage, int additionalStars) {
        SharedPreferences pref = context.getSharedPreferences(campaignStage.getDataManagerName(), 0);
        Editor editor = pref.edit();
        int currentStars = readCampaignStars(context, campaignStage);
        editor.putInt("current_stars", (currentStars + additionalStars));
        editor.commit();
    }

    public static int readCampaignStars(Context context, CampaignStage campaignStage) {
        SharedPreferences pref = context.getSharedPreferences(campaignStage.getDataManagerName(), 0);
        return pref.getInt("current_stars", 0);
    }

    /**
     * Subtracts from the read value, which defaults to 3, so the first call on a fresh stage
     * stores 2.
     */
    public static void decrementCampaignContinues(Context context, CampaignStage campaignStage) {
        SharedPreferences pref = context.getSharedPreferences(campaignStage.getDataManagerName(), 0);
        int continues = readCampaignContinues(context, campaignStage);

        Editor editor = pref.edit();
        editor.putInt("current_continues", continues - 1);
        editor.commit();
    }

    public static int readCampaignContinues(Context context, CampaignStage campaignStage) {
        SharedPreferences pref = context.getSharedPreferences(campaignStage.getDataManagerName(), 0);
        return pref.getInt("current_continues", 3);
    }

    /**
     * Removes only the in-progress keys and keeps high_score and high_stars. Later reads fall back
     * to their defaults: the starting level, 0 score, 3 lives, 0 stars and 3 continues.
     */
    public static void clearCurrentCampaignInfo(Context context, CampaignStage campaignStage) {
        SharedPreferences pref = context.getSharedPreferences(campaignStage.getDataManagerName(), 0);
        Editor editor = pref.edit();
        editor.remove("current_level");
        editor.remove("current_score");
        editor.remove("current_lives");
        editor.remove("current_stars");
        editor.remove("current_continues");
        editor.commit();
    }

    /**
     * Score and stars are compared separately, so one can be raised without the other. With stored
     * bests of 1000 and 5, a run of 900 and 6 updates only high_stars.
     */
    public static void storeCampaignScoreOrStarsIfHighest(
            Context context, CampaignStage campaignStage, int currentScore, int currentStars) {
        SharedPreferences pref = context.getSharedPreferences(campaignStage.getDataManagerName(), 0);
        int currentHighScore = readHighestCampaignScore(context, campaignStage);
        // Uses a strict comparison, so a tie leaves the stored best unchanged.
        if (currentScore > currentHighScore) {
            Editor editorScore = pref.edit();
            editorScore.putInt("high_score", currentScore);
            editorScore.commit();
        }
        int currentHighStars = readHighestCampaignStars(context, campaignStage);
        if (currentStars > currentHighStars) {
            Editor editorStars = pref.edit();
            editorStars.putInt("high_stars", currentStars);
            editorStars.commit();
        }
    }

    public static int readHighestCampaignScore(Context context, CampaignStage campaignStage) {
        SharedPreferences pref = context.getSharedPreferences(campaignStage.getDataManagerName(), 0);
        return pref.getInt("high_score", 0);
    }

    public static int readHighestCampaignStars(Context context, CampaignStage campaignStage) {
        SharedPreferences pref = context.getSharedPreferences(campaignStage.getDataManagerName(), 0);
        return pref.getInt("high_stars", 0);
    }
    
    public static void clearHighestScoreCampaignInfo(Context context, CampaignStage campaignStage) {
        SharedPreferences pref = context.getSharedPreferences(campaignStage.getDataManagerName(), 0);
        Editor editor = pref.edit();
        editor.remove("high_score");
        editor.remove("high_stars");
        editor.commit();
    }

    /**
     * Any positive best score counts as defeated, so a stage finished with 0 points still reads as
     * not defeated.
     */
    public static boolean isCampaignStageDefeated(Context context, CampaignStage campaignStage) {
        int stageHighScore = readHighestCampaignScore(context, campaignStage);
        return (stageHighScore > 0);
    }

    public static long readExpPoints(Context context) {
        SharedPreferences pref = context.getSharedPreferences(NAME_EXPERIENCE, 0);
        return pref.getLong("exp_points", 0);
    }

    /**
     * Experience is kept as a long and grows by the earned amount; a missing value starts at 0.
     */
    public static void addExpPoints(Context context, long earned) {
        Editor editor = context.getSharedPreferences(NAME_EXPERIENCE, 0).edit();
        long expPoints = readExpPoints(context);
        expPoints += earned;
        editor.putLong("exp_points", expPoints);
        editor.commit();
    }

    /**
     * Entries are keyed per user through getGamesKey, so the same achievement is tracked
     * separately for each signed-in user.
     */
    public static void storeAchievementUnlocked(Context context, String userId, String achievementId, boolean unlocked) {
        SharedPreferences pref = context.getSharedPreferences(NAME_ACHIEVEMENTS, 0);
        Editor editor = pref.edit();
        editor.putBoolean(getGamesKey(userId, achievementId), unlocked);
        editor.commit();
    }

    public static boolean isAchievementUnlocked(Context context, String userId, String achievementId) {
        SharedPreferences pref = context.getSharedPreferences(NAME_ACHIEVEMENTS, 0);
        return pref.getBoolean(getGamesKey(userId, achievementId), false);
    }

    /**
     * Totals are derived from every value in the scores file, and the best campaign scores are
     * added per stage. An empty scores file gives 0 for both the total and the highest level
     * score.
     */
    public static ScoresStats getScoresStats(Context context) {
        ScoresStats scoresStats = new ScoresStats();

        int allLevelsScore = 0;
        int highestLevelScore = 0;
        SharedPreferences pref = context.getSharedPreferences(NAME_SCORES, 0);
        for (Object o : pref.getAll().values()) {
            // The cast requires every entry in the scores file to be an Integer; storeLevelScore
            // and mockLevelScores only ever write ints.
            int score = (Integer) o;
            allLevelsScore += score;
            if (score > highestLevelScore) {
                highestLevelScore = score;
            }
        }
        scoresStats.setAllLevels(allLevelsScore);
        scoresStats.setHighestLevel(highestLevelScore);
        scoresStats.setExperience(readExpPoints(context));
        scoresStats.setCampaignStage1(readHighestCampaignScore(context, CampaignStage.STAGE_1));
        scoresStats.setCampaignStage2(readHighestCampaignScore(context, CampaignStage.STAGE_2));
        scoresStats.setCampaignStage3(readHighestCampaignScore(context, CampaignStage.STAGE_3));
        scoresStats.setCampaignStage4(readHighestCampaignScore(context, CampaignStage.STAGE_4));
        scoresStats.setCampaignStageMarathon(readHighestCampaignScore(context, CampaignStage.MARATHON));

        return scoresStats;
    }

    /**
     * Records per user and leaderboard the last score handed over, so a caller can compare a new
     * score against it; 0 is returned when none is stored.
     */
    public static void storeLastSubmittedScore(Context context, String userId, String leaderboardId, long score) {
        SharedPreferences pref = context.getSharedPreferences(NAME_LEADERBOARDS, 0);
        Editor editor = pref.edit();
        editor.putLong(getGamesKey(userId, leaderboardId), score);
        editor.commit();
    }

    public static long readLastSubmittedScore(Context context, String userId, String leaderboardId) {
        SharedPreferences pref = context.getSharedPreferences(NAME_LEADERBOARDS, 0);
        return pref.getLong(getGamesKey(userId, leaderboardId), 0);
    }

    private static String getGamesKey(String userId, String id) {
        // Joins the two ids with a hyphen, for example "u1" and "a2" give "u1-a2".
        return userId + "-" + id;
    }

}
