/*
 * Immutable bundle of experience-level data: a level number, a title, two adjusted point totals
 * and an integer progress percentage. All of it is fixed in the constructor and only read back
 * through getters. Nothing here checks that the values are consistent or in range.
 */
package com.quadevik.games.angrybricks.domain;

public class ExpInfo {
    private long levelNumber;
    private String title;
    private long expPointsAdjusted;
    private long endPointsAdjusted;
    private int percentProgress;

    public ExpInfo(long levelNumber, String title, long expPointsAdjusted, long endPointsAdjusted,
                   int percentProgress) {
        this.levelNumber = levelNumber;
        this.title = title;
        this.expPointsAdjusted = expPointsAdjusted;
        this.endPointsAdjusted = endPointsAdjusted;
        this.percentProgress = percentProgress;
    }

    public long getLevelNumber() {
        return levelNumber;
    }

    public String getTitle() {
        return title;
    }

    public long getExpPointsAdjusted() {
        return expPointsAdjusted;
    }

    public long getEndPointsAdjusted() {
        return endPointsAdjusted;
    }

    public int getPercentProgress() {
        return percentProgress;
    }
}
