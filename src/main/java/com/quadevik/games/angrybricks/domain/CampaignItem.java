/*
 * Plain holder for one campaign row: stage name, score and star count, set by the constructor with
 * no range checks.
 */
package com.quadevik.games.angrybricks.domain;

public class CampaignItem {
    public String stageName;
    public int score;
    public int stars;

    public CampaignItem(String stageName, int score, int stars) {
        this.stageName = stageName;
        this.score = score;
        this.stars = stars;
    }

    public String getStageName() {
        return stageName;
    }

    public int getScore() {
        return score;
    }

    public int getStars() {
        return stars;
    }
}
