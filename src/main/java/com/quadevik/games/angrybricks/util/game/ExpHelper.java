package com.quadevik.games.angrybricks.util.game;

import android.content.Context;

import com.quadevik.games.angrybricks.domain.ExpInfo;
import com.quadevik.games.angrybricks.enums.ExpLevel;
import com.quadevik.games.angrybricks.util.DataHelper;

/**
 * Experience: one point per 10 score points, ranked by ExpLevel. Points are shown counted from
 * the start of the player's rank.
 */
public class ExpHelper {

    public static long toExpPoints(int levelScore) {
        return levelScore / 10;
    }

    public static ExpInfo getExpInfo(Context context) {
        return toExpInfo(DataHelper.readExpPoints(context));
    }

    /**
     * The experience after a level: the points before it plus those that its score earns.
     */
    public static ExpInfo calculateExpInfo(Context context, long expBefore, int score) {
        return toExpInfo(expBefore + toExpPoints(score));
    }

    private static ExpInfo toExpInfo(long expPoints) {
        ExpLevel expLevel = ExpLevel.fromExpPoints(expPoints);
        long expPointsAdjusted = expPoints - expLevel.getStartPoints();
        long endPointsAdjusted = expLevel.getEndPoints() - expLevel.getStartPoints();
        // Past the last rank's end the bar stays full.
        int percentProgress = (int) Math.min(100, expPointsAdjusted * 100 / endPointsAdjusted);
        return new ExpInfo(expLevel.getLevelNumber(), expLevel.getTitle(), expPointsAdjusted,
                endPointsAdjusted, percentProgress);
    }
}
