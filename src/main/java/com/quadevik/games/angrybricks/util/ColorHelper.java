/*
 * Supplies a fixed palette of seven ball colors and picks one of them at random.
 */
package com.quadevik.games.angrybricks.util;

import android.graphics.Color;

import java.util.Random;

public class ColorHelper {

    private static final int[] BALL_COLORS = new int[]{
            Color.BLUE, Color.CYAN, Color.GREEN,
            Color.MAGENTA, Color.RED, Color.WHITE, Color.YELLOW
    };

    public static int[] getBallColors() {
        // Returns the shared static array itself, so anything a caller writes into it changes the
        // palette for every later call.
        return BALL_COLORS;
    }

    public static int getRandomBallColor() {
        // A fresh Random is built on each call, and every palette entry is equally likely.
        return BALL_COLORS[new Random().nextInt(BALL_COLORS.length)];
    }

}
