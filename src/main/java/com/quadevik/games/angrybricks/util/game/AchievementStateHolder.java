/*
 * The game calls the setters as events happen in a level, and after a win getAchievementsToUnlock
 * checks twenty-two conditions in a fixed order. Sixteen of them read only the fields gathered
 * here, and six read stored progress through DataHelper and LevelHelper. Thresholds stack, so a
 * higher one also earns every lower one in its group. The stored-progress conditions stay true
 * once met, so they come back after each later win, and AchievementHelper.tryUnlock drops those
 * already sent.
 */
package com.quadevik.games.angrybricks.util.game;

import android.content.Context;

import com.quadevik.games.angrybricks.enums.Achievement;
import com.quadevik.games.angrybricks.enums.CampaignStage;
import com.quadevik.games.angrybricks.util.DataHelper;
import com.quadevik.games.angrybricks.util.LevelHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what happened during one level, then tells which achievements the won level earns.
 * The context is only read in getAchievementsToUnlock, so it may be an activity that is not yet
 * created.
 */
public class AchievementStateHolder {
    private final Context context;
    /**
     * Flags and counters start false and zero and nothing here resets them; the three int values
     * stay 0 unless their setters are called.
     */
    private boolean ballDropped;
    private boolean lifeLost;
    private int powerupsCaught;
    private boolean powerupDropped;
    private boolean jackpotCaught;
    private int livesLeft;
    private int secondsLeft;
    private int levelScore;

    public AchievementStateHolder(Context context) {
        this.context = context;
    }

    public void setBallDropped() {
        ballDropped = true;
    }

    public void setLifeLost() {
        lifeLost = true;
    }

    public void setPowerupCaught() {
        powerupsCaught++;
    }

    public void setPowerupDropped() {
        powerupDropped = true;
    }

    public void setJackpotCaught() {
        jackpotCaught = true;
    }

    public void setLivesLeft(int livesLeft) {
        this.livesLeft = livesLeft;
    }

    public void setSecondsLeft(int secondsLeft) {
        this.secondsLeft = secondsLeft;
    }

    public void setLevelScore(int levelScore) {
        this.levelScore = levelScore;
    }

    public List<Achievement> getAchievementsToUnlock() {
        List<Achievement> achievements = new ArrayList<Achievement>();
        addIf(achievements, !lifeLost, Achievement.LIFE_PRESERVER);
        addIf(achievements, !ballDropped, Achievement.BALL_HOARDER);
        addIf(achievements, powerupsCaught >= 10, Achievement.POWER_HUNGRY);
        addIf(achievements, powerupsCaught == 0, Achievement.POWERUPAPHOBIC);
        // Zero caught earns POWERUPAPHOBIC instead; one caught with none dropped earns this, and
        // ten or more also earn POWER_HUNGRY.
        addIf(achievements, powerupsCaught > 0 && !powerupDropped, Achievement.DREAM_CATCHER);
        addIf(achievements, jackpotCaught, Achievement.JACK_O_LUCKY);
        addIf(achievements, livesLeft == 1, Achievement.IM_STILL_ALIVE);
        addIf(achievements, livesLeft >= 5, Achievement.LIVELYGOOD);
        addIf(achievements, livesLeft >= 10, Achievement.FOREVER_YOUNG);
        // With setSecondsLeft never called, secondsLeft is 0 and this is earned. Example: 130
        // seconds left earns SPEEDY_GONZALEZ and SPEED_DEMON but not NEED_FOR_SPEED.
        addIf(achievements, secondsLeft <= 5, Achievement.NICK_OF_TIME);
        addIf(achievements, secondsLeft >= 90, Achievement.SPEEDY_GONZALEZ);
        addIf(achievements, secondsLeft >= 120, Achievement.SPEED_DEMON);
        addIf(achievements, secondsLeft >= 150, Achievement.NEED_FOR_SPEED);
        // Example: a score of 21000 earns POINT_MASTA and POINT_BLASTA; 14999 earns none of the
        // three.
        addIf(achievements, levelScore >= 15000, Achievement.POINT_MASTA);
        addIf(achievements, levelScore >= 20000, Achievement.POINT_BLASTA);
        addIf(achievements, levelScore >= 25000, Achievement.POINT_PASTA);
        addIf(achievements, DataHelper.isCampaignStageDefeated(context, CampaignStage.STAGE_1), Achievement.ROOKIE);
        addIf(achievements, DataHelper.isCampaignStageDefeated(context, CampaignStage.STAGE_2), Achievement.NOVICE);
        addIf(achievements, DataHelper.isCampaignStageDefeated(context, CampaignStage.STAGE_3), Achievement.INTERMEDIATE);
        addIf(achievements, DataHelper.isCampaignStageDefeated(context, CampaignStage.STAGE_4), Achievement.EXPERT);
        addIf(achievements, DataHelper.isCampaignStageDefeated(context, CampaignStage.MARATHON), Achievement.MARATHONER);
        addIf(achievements, allLevelsScored(), Achievement.DESTROY_ALL_BRICKS);
        return achievements;
    }

    private static void addIf(List<Achievement> achievements, boolean earned, Achievement achievement) {
        if (earned) {
            achievements.add(achievement);
        }
    }

    /**
     * Level 0 is Home's wall, not a playable level.
     */
    private boolean allLevelsScored() {
        int levelsSize = LevelHelper.getLevels(context).size();
        // Loops from 1 to size minus one: with 41 levels loaded, levels 1 to 40 must each have a
        // stored score above zero, and the first one at or below zero returns false.
        for (int levelNumber = 1; levelNumber < levelsSize; levelNumber++) {
            if (DataHelper.readLevelScore(context, levelNumber) <= 0) {
                return false;
            }
        }
        return true;
    }
}
