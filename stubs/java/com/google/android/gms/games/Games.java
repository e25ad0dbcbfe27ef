/*
 * Stand-in for Google Play Games' Games entry points, which are not served here. The player is
 * this machine's user; unlocks, increments and scores are logged (tag "Games"); the
 * achievements and leaderboards screens are asked for by the intents that Play Games answers on
 * a device. Like the real calls, each needs a connected client.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    private static final String TAG = "Games";

    public static final PlayersApi Players = new PlayersApi();
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

    private Games() {
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    public static class PlayersApi {
        public Player getCurrentPlayer(GoogleApiClient client) {
            return new Player(getCurrentPlayerId(client));
        }

        public String getCurrentPlayerId(GoogleApiClient client) {
            checkConnected(client);
            return System.getProperty("user.name", "player");
        }
    }

    public static class AchievementsApi {
        public void unlock(GoogleApiClient client, String id) {
            checkConnected(client);
            Log.i(TAG, "unlock " + id);
        }

        public void increment(GoogleApiClient client, String id, int numSteps) {
            checkConnected(client);
            Log.i(TAG, "increment " + id + " by " + numSteps);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            checkConnected(client);
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    public static class LeaderboardsApi {
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            checkConnected(client);
            Log.i(TAG, "submit " + score + " to " + leaderboardId);
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            checkConnected(client);
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }
    }
}
