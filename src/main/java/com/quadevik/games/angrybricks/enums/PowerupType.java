/*
 * Lists powerups with the label drawn on each, an integer weight, and text and background colors
 * taken from android.graphics.Color. Weights fall from 10 to 1 through five tiers and sum to 101
 * over the 20 constants, so PLUS_100 holds 10/101 of the total weight and BOMB and JACKPOT 1/101
 * each.
 */
package com.quadevik.games.angrybricks.enums;

import android.graphics.Color;

public enum PowerupType {
    PLUS_100("+100", 10, Color.WHITE, Color.BLUE),
    SEC_5("+5 SEC", 10, Color.RED, Color.YELLOW),
    LONG("LONG", 10, Color.MAGENTA, Color.BLUE),
    SLOW("SLOW", 10, Color.YELLOW, Color.LTGRAY),
    FAST("FAST", 10, Color.YELLOW, Color.BLACK),
    PLUS_500("+500", 5, Color.GREEN, Color.BLACK),
    SEC_15("+15 SEC", 5, Color.BLACK, Color.YELLOW),
    LIFE("LIFE", 5, Color.BLACK, Color.GREEN),
    MULTI("MULTI", 5, Color.GREEN, Color.GRAY),
    LASER("LASER", 5, Color.RED, Color.BLUE),
    FIREBALL("FIRE", 5, Color.YELLOW, Color.RED),
    PLUS_1000("+1000", 3, Color.MAGENTA, Color.YELLOW),
    SEC_45("+45 SEC", 3, Color.BLACK, Color.CYAN),
    X3("X3", 3, Color.GRAY, Color.CYAN),
    FLOOR("FLOOR", 3, Color.BLUE, Color.WHITE),
    JUGGERNAUT("JUGGER", 3, Color.CYAN, Color.DKGRAY),
    /**
     * The row and column breaker labels are Unicode escapes repeated three times, with different
     * spacing between them.
     */
    ROW_BREAKER("\u21D4 \u21D4 \u21D4", 2, Color.CYAN, Color.MAGENTA),
    COLUMN_BREAKER("\u21D5    \u21D5    \u21D5", 2, Color.YELLOW, Color.BLUE),
    BOMB("BOMB", 1, Color.RED, Color.DKGRAY),
    JACKPOT("JACKPOT", 1, Color.MAGENTA, Color.BLACK);

    private final String text;
    /**
     * Larger values mean a larger share of the 101 total; a weight of 0 would give that type no
     * share at all.
     */
    private final int weight;
    private final int textColor;
    private final int backgroundColor;

    PowerupType(String text, int weight, int textColor, int backgroundColor) {
        this.text = text;
        this.weight = weight;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    public String getText() {
        return text;
    }

    public int getWeight() {
        return weight;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
