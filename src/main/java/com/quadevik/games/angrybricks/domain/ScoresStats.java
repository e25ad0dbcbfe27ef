/*
 * Mutable holder for score figures: total experience plus int counts for all levels, highest
 * level, four numbered campaign stages and a marathon stage. There is no constructor, so every
 * field reads 0 until its setter runs. The setters accept any value without checks.
 */
package com.quadevik.games.angrybricks.domain;

public class ScoresStats {
    /**
     * Experience is a long, unlike the other fields, so it can grow past the int limit of about
     * 2.1 billion.
     */
    private long experience;
    private int allLevels;
    private int highestLevel;
    /**
     * Each campaign stage has its own field rather than an array or map, so adding a stage means
     * another field with its getter and setter.
     */
    private int campaignStage1;
    private int campaignStage2;
    private int campaignStage3;
    private int campaignStage4;
    private int campaignStageMarathon;

    public long getExperience() {
        return experience;
    }

    public void setExperience(long experience) {
        this.experience = experience;
    }

    public int getAllLevels() {
        return allLevels;
    }

    public void setAllLevels(int allLevels) {
        this.allLevels = allLevels;
    }

    public int getHighestLevel() {
        return highestLevel;
    }

    public void setHighestLevel(int highestLevel) {
        this.highestLevel = highestLevel;
    }

    public int getCampaignStage1() {
        return campaignStage1;
    }

    public void setCampaignStage1(int campaignStage1) {
        this.campaignStage1 = campaignStage1;
    }

    public int getCampaignStage2() {
        return campaignStage2;
    }

    public void setCampaignStage2(int campaignStage2) {
        this.campaignStage2 = campaignStage2;
    }

    public int getCampaignStage3() {
        return campaignStage3;
    }

    public void setCampaignStage3(int campaignStage3) {
        this.campaignStage3 = campaignStage3;
    }

    public int getCampaignStage4() {
        return campaignStage4;
    }

    public void setCampaignStage4(int campaignStage4) {
        this.campaignStage4 = campaignStage4;
    }

    public int getCampaignStageMarathon() {
        return campaignStageMarathon;
    }

    public void setCampaignStageMarathon(int campaignStageMarathon) {
        this.campaignStageMarathon = campaignStageMarathon;
    }
}
