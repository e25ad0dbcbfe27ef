/*
 * Launching the leaderboards screen mirrors the achievements launcher, with request code 5002.
 * Submitting reads ScoresStats once, then offers each of its eight figures to its own leaderboard
 * through trySubmitScore. That method compares the figure with the last value recorded in
 * DataHelper for that player and leaderboard, submits it only if it is larger, and records it.
 * Signed out, nothing is read or sent and the records stay as they were.
 */
package com.quadevik.games.angrybricks.util.game;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.quadevik.games.angrybricks.basegameutils.GameHelper;
import com.quadevik.games.angrybricks.domain.ScoresStats;
import com.quadevik.games.angrybricks.util.DataHelper;
import com.quadevik.games.angrybricks.util.Utils;

/**
 * One leaderboard per figure of ScoresStats. A figure is submitted only when it is above the last
 * one submitted for the signed-in player.
 */
public class LeaderboardHelper {

    private static final int REQUEST_LEADERBOARDS = 5002;

    /**
     * Each id is both the leaderboard named to Games.Leaderboards and part of the key under which
     * DataHelper keeps the last submitted score.
     */
    private static final String EXPERIENCE = "YOUR_EXPERIENCE_LEADERBOARD_ID";
    private static final String ALL_LEVELS = "YOUR_ALL_LEVELS_LEADERBOARD_ID";
    private static final String HIGHEST_LEVEL = "YOUR_HIGHEST_LEVEL_LEADERBOARD_ID";
    private static final String CAMPAIGN_STAGE_1 = "YOUR_CAMPAIGN_STAGE_1_LEADERBOARD_ID";
    private static final String CAMPAIGN_STAGE_2 = "YOUR_CAMPAIGN_STAGE_2_LEADERBOARD_ID";
    private static final String CAMPAIGN_STAGE_3 = "YOUR_CAMPAIGN_STAGE_3_LEADERBOARD_ID";
    private static final String CAMPAIGN_STAGE_4 = "YOUR_CAMPAIGN_STAGE_4_LEADERBOARD_ID";
    private static final String CAMPAIGN_MARATHON = "YOUR_CAMPAIGN_MARATHON_LEADERBOARD_ID";

    public static void tryLaunchLeaderboards(Activity activity, GoogleApiClient apiClient, GameHelper gameHelper) {
        if (gameHelper.isSignedIn()) {
            activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(apiClient), REQUEST_LEADERBOARDS);
        } else {
            Utils.showSignInPrompt(activity, "leaderboards", gameHelper);
        }
    }

    public static void trySubmitScores(Context context, GoogleApiClient apiClient, GameHelper gameHelper) {
        if (gameHelper.isSignedIn()) {
            // The current player's id scopes the records, so each player on the device has their
            // own last-submitted values.
            String playerId = Games.Players.getCurrentPlayerId(apiClient);
            ScoresStats scoresStats = DataHelper.getScoresStats(context);
            trySubmitScore(context, apiClient, playerId, EXPERIENCE, scoresStats.getExperience());
            trySubmitScore(context, apiClient, playerId, ALL_LEVELS, scoresStats.getAllLevels());
            trySubmitScore(context, apiClient, playerId, HIGHEST_LEVEL, scoresStats.getHighestLevel());
            trySubmitScore(context, apiClient, playerId, CAMPAIGN_STAGE_1, scoresStats.getCampaignStage1());
            trySubmitScore(context, apiClient, playerId, CAMPAIGN_STAGE_2, scoresStats.getCampaignStage2());
            trySubmitScore(context, apiClient, playerId, CAMPAIGN_STAGE_3, scoresStats.getCampaignStage3());
            trySubmitScore(context, apiClient, playerId, CAMPAIGN_STAGE_4, scoresStats.getCampaignStage4());
            trySubmitScore(context, apiClient, playerId, CAMPAIGN_MARATHON, scoresStats.getCampaignStageMarathon());
        }
    }

    private static void trySubmitScore(Context context, GoogleApiClient apiClient, String playerId,
                                       String leaderboardId, long score) {
        // Strictly greater: with 12000 last submitted, 12000 is skipped, while 12500 is sent and
        // becomes the new value to beat.
        if (score > DataHelper.readLastSubmittedScore(context, playerId, leaderboardId)) {
            Games.Leaderboards.submitScore(apiClient, leaderboardId, score);
            // Recorded as soon as the request is issued, without waiting for the service to
            // confirm it.
            DataHelper.storeLastSubmittedScore(context, playerId, leaderboardId, score);
        }
    }
}
