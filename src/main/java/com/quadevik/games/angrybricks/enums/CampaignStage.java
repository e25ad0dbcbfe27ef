/*
 * Describes campaign stages as inclusive level ranges keyed by a stored name, with NO_CAMPAIGN as
 * the range 0 to 0 and MARATHON spanning levels 1 to 100. fromDataManagerName maps a stored name
 * back to its stage by exact match.
 */
package com.quadevik.games.angrybricks.enums;

public enum CampaignStage {
    NO_CAMPAIGN("", 0, 0),
    /**
     * Stages 1 to 4 cut levels 1 to 100 into contiguous blocks of 25 with no gap or overlap, which
     * MARATHON covers in one run.
     */
    STAGE_1("campaign_info_stage1", 1, 25),
    STAGE_2("campaign_info_stage2", 26, 50),
    STAGE_3("campaign_info_stage3", 51, 75),
    STAGE_4("campaign_info_stage4", 76, 100),
    MARATHON("campaign_info_marathon", 1, 100);

    final String dataManagerName;
    final int startingLevel;
    final int endingLevel;

    CampaignStage(String dataManagerName, int startingLevel, int endingLevel) {
        this.dataManagerName = dataManagerName;
        this.startingLevel = startingLevel;
        this.endingLevel = endingLevel;
    }

    public String getDataManagerName() {
        return dataManagerName;
    }

    public int getStartingLevel() {
        return startingLevel;
    }

    public int getEndingLevel() {
        return endingLevel;
    }

    /**
     * An unknown name throws IllegalArgumentException and a null argument throws
     * NullPointerException.
     */
    public static CampaignStage fromDataManagerName(String dataManagerName){
        for (CampaignStage campaignStage : CampaignStage.values()) {
            if (dataManagerName.equals(campaignStage.getDataManagerName())) {
                return campaignStage;
            }
        }

        throw new IllegalArgumentException("No CampaignStage with dataManagerName=" + dataManagerName);
    }

    @Override
    public String toString() {
        // Only NO_CAMPAIGN reaches default, where super.toString() yields the constant name
        // "NO_CAMPAIGN".
        switch (this) {
            case STAGE_1: return "Stage 1";
            case STAGE_2: return "Stage 2";
            case STAGE_3: return "Stage 3";
            case STAGE_4: return "Stage 4";
            case MARATHON: return "Marathon";
            default: return super.toString();
        }
    }
}
