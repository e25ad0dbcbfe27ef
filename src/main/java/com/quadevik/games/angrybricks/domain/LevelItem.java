package com.quadevik.games.angrybricks.domain;

/**
 * One level of the Levels asset: its number, brick rows, and the stored score with the stars it
 * earned when the levels were loaded.
 */
public class LevelItem {
    private final int number;
    private final int[][] array;
    private final int score;
    private final int numStars;
    private final boolean blueStar;

    public LevelItem(int number, int[][] array, int score, int numStars, boolean blueStar) {
        this.number = number;
        this.array = array;
        this.score = score;
        this.numStars = numStars;
        this.blueStar = blueStar;
    }

    public int getNumber() {
        return number;
    }

    public int[][] getArray() {
        return array;
    }

    public int getScore() {
        return score;
    }

    public int getNumStars() {
        return numStars;
    }

    public boolean isBlueStar() {
        return blueStar;
    }
}
