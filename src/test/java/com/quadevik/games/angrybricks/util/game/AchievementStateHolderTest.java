/*
 * Tests which achievements AchievementStateHolder lists for a won level. The inputs are its lives,
 * seconds and score, the drop, loss and powerup events recorded on it, and the campaign and level
 * scores already stored through DataHelper. won() builds a holder from the three figures, and of()
 * turns its list into an EnumSet, so order and duplicates don't affect the comparisons.
 */
package com.quadevik.games.angrybricks.util.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quadevik.games.angrybricks.enums.Achievement;
import com.quadevik.games.angrybricks.enums.CampaignStage;
import com.quadevik.games.angrybricks.util.DataHelper;
import com.quadevik.games.angrybricks.util.LevelHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.EnumSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AchievementStateHolderTest {

    final Context context = RuntimeEnvironment.getApplication();

    AchievementStateHolder won(int livesLeft, int secondsLeft, int levelScore) {
        AchievementStateHolder holder = new AchievementStateHolder(context);
        holder.setLivesLeft(livesLeft);
        holder.setSecondsLeft(secondsLeft);
        holder.setLevelScore(levelScore);
        return holder;
    }

    static EnumSet<Achievement> of(AchievementStateHolder holder) {
        List<Achievement> achievements = holder.getAchievementsToUnlock();
        // EnumSet.copyOf cannot take an empty plain collection, because it has no element to learn
        // the enum type from, so an empty list maps to noneOf.
        return achievements.isEmpty() ? EnumSet.noneOf(Achievement.class) : EnumSet.copyOf(achievements);
    }

    @Test
    public void aCleanLevelEarnsTheNoLossAchievementsAndThresholdsCountFromTheirValue() {
        // An exact set: 3 lives, 60 seconds and 14999 points earn only the three no-loss
        // achievements. Moving each figure to 1, 5 and 15000 adds IM_STILL_ALIVE, NICK_OF_TIME and
        // POINT_MASTA, which shows that a threshold includes its own value.
        assertEquals(EnumSet.of(Achievement.LIFE_PRESERVER, Achievement.BALL_HOARDER, Achievement.POWERUPAPHOBIC),
                of(won(3, 60, 14999)));
        assertEquals(EnumSet.of(Achievement.LIFE_PRESERVER, Achievement.BALL_HOARDER, Achievement.POWERUPAPHOBIC,
                Achievement.IM_STILL_ALIVE, Achievement.NICK_OF_TIME, Achievement.POINT_MASTA), of(won(1, 5, 15000)));
        assertTrue(of(won(5, 90, 20000)).containsAll(EnumSet.of(Achievement.LIVELYGOOD, Achievement.SPEEDY_GONZALEZ,
                Achievement.POINT_BLASTA)));
        EnumSet<Achievement> most = of(won(10, 150, 25000));
        assertTrue(most.containsAll(EnumSet.of(Achievement.LIVELYGOOD, Achievement.FOREVER_YOUNG, Achievement.SPEEDY_GONZALEZ,
                Achievement.SPEED_DEMON, Achievement.NEED_FOR_SPEED, Achievement.POINT_MASTA, Achievement.POINT_BLASTA,
                Achievement.POINT_PASTA)));
        // 149 seconds falls one short of the 150 that earned NEED_FOR_SPEED above, and 119 seconds
        // misses SPEED_DEMON.
        assertFalse(of(won(4, 149, 24999)).contains(Achievement.NEED_FOR_SPEED));
        assertFalse(of(won(9, 119, 0)).contains(Achievement.SPEED_DEMON));
    }

    @Test
    public void dropsLossesAndPowerupsDecideTheirAchievements() {
        AchievementStateHolder holder = won(3, 60, 0);
        // One drop removes BALL_HOARDER. One catch removes POWERUPAPHOBIC and earns DREAM_CATCHER,
        // while LIFE_PRESERVER stays because no life was lost.
        holder.setBallDropped();
        holder.setPowerupCaught();
        EnumSet<Achievement> caughtOne = of(holder);
        assertTrue(caughtOne.containsAll(EnumSet.of(Achievement.LIFE_PRESERVER, Achievement.DREAM_CATCHER)));
        assertFalse(caughtOne.contains(Achievement.BALL_HOARDER));
        assertFalse(caughtOne.contains(Achievement.POWERUPAPHOBIC));

        // The events add to the same holder: with the earlier catch there are ten catches plus a
        // jackpot, and the listing changes as the assertions show.
        holder.setLifeLost();
        holder.setPowerupDropped();
        holder.setJackpotCaught();
        for (int i = 0; i < 9; i++) {
            holder.setPowerupCaught();
        }
        EnumSet<Achievement> later = of(holder);
        assertTrue(later.containsAll(EnumSet.of(Achievement.POWER_HUNGRY, Achievement.JACK_O_LUCKY)));
        assertFalse(later.contains(Achievement.LIFE_PRESERVER));
        assertFalse(later.contains(Achievement.DREAM_CATCHER));
    }

    @Test
    public void stagesAndAllLevelsComeFromTheStoredScores() {
        // Only STAGE_1 and MARATHON are stored, which gives ROOKIE and MARATHONER but not NOVICE.
        DataHelper.storeCampaignScoreOrStarsIfHighest(context, CampaignStage.STAGE_1, 5000, 10);
        DataHelper.storeCampaignScoreOrStarsIfHighest(context, CampaignStage.MARATHON, 9000, 10);
        EnumSet<Achievement> stages = of(won(3, 60, 0));
        assertTrue(stages.containsAll(EnumSet.of(Achievement.ROOKIE, Achievement.MARATHONER)));
        assertFalse(stages.contains(Achievement.NOVICE));
        assertFalse(stages.contains(Achievement.DESTROY_ALL_BRICKS));

        int levels = LevelHelper.getLevels(context).size();
        // Stores levels 1 through levels-2 and leaves levels-1 empty. For example, with ten
        // entries, levels 1 to 8 are stored first and level 9 is added later, which is what
        // unlocks DESTROY_ALL_BRICKS.
        for (int level = 1; level < levels - 1; level++) {
            DataHelper.storeLevelScore(context, level, 100);
        }
        assertFalse(of(won(3, 60, 0)).contains(Achievement.DESTROY_ALL_BRICKS));
        DataHelper.storeLevelScore(context, levels - 1, 100);
        assertTrue(of(won(3, 60, 0)).contains(Achievement.DESTROY_ALL_BRICKS));
    }
}
