/*
 * Each entry point asks GameHelper.isSignedIn first and otherwise sends nothing to the service.
 * Only the launcher reacts to being signed out, by showing a sign-in prompt instead of the
 * achievements screen. Increments are forwarded as given on every call, while unlocks are filtered
 * through per-player records in DataHelper.
 */
package com.quadevik.games.angrybricks.util.game;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.quadevik.games.angrybricks.basegameutils.GameHelper;
import com.quadevik.games.angrybricks.enums.Achievement;
import com.quadevik.games.angrybricks.util.DataHelper;
import com.quadevik.games.angrybricks.util.Utils;

import java.util.List;

/**
 * Sends achievements to Google Play Games while the player is signed in; signed out, nothing is
 * sent.
 */
public class AchievementHelper {

    /**
     * Differs from the 5002 that LeaderboardHelper uses for its screen.
     */
    private static final int REQUEST_ACHIEVEMENTS = 5001;

    public static void tryLaunchAchievements(Activity activity, GoogleApiClient apiClient, GameHelper gameHelper) {
        if (gameHelper.isSignedIn()) {
            activity.startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient), REQUEST_ACHIEVEMENTS);
        } else {
            Utils.showSignInPrompt(activity, "achievements", gameHelper);
        }
    }

    public static void tryIncrement(Context context, GoogleApiClient apiClient, GameHelper gameHelper,
                                    Achievement achievement, int numSteps) {
        if (gameHelper.isSignedIn()) {
            Games.Achievements.increment(apiClient, achievement.getId(), numSteps);
        }
    }

    /**
     * Each achievement is sent once per player; DataHelper remembers what was sent.
     */
    public static void tryUnlock(Context context, GoogleApiClient apiClient, GameHelper gameHelper,
                                 List<Achievement> achievements) {
        if (gameHelper.isSignedIn()) {
            // The records are keyed by this id, so another player signing in on the same device
            // gets their own unlocks sent.
            String playerId = Games.Players.getCurrentPlayerId(apiClient);
            for (Achievement achievement : achievements) {
                if (!DataHelper.isAchievementUnlocked(context, playerId, achievement.getId())) {
                    Games.Achievements.unlock(apiClient, achievement.getId());
                    // Recorded right after the unlock request is issued, without waiting for the
                    // service's answer.
                    DataHelper.storeAchievementUnlocked(context, playerId, achievement.getId(), true);
                }
            }
        }
    }
}
