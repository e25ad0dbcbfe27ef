/*
 * Loads the level layouts from the "Levels" asset into a shared static list, and maps level scores
 * to star counts and display colors. The accessors load the list lazily on first use, and each
 * level is built together with the score DataHelper holds for it at load time. Star thresholds are
 * shared by getScoreColor and the loader.
 */
package com.quadevik.games.angrybricks.util;

import android.content.Context;
import android.graphics.Color;

import com.quadevik.games.angrybricks.domain.LevelItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LevelHelper {

    public static final int SCORE_BLUE_STARS = 12500;
    public static final int SCORE_THREE_STARS = 10000;
    public static final int SCORE_TWO_STARS = 7500;
    public static final int SCORE_ONE_STAR = 0;

    /**
     * Filled once by loadLevels and reused afterwards, so scores saved later are not reflected in
     * these items unless loadLevels is called again.
     */
    public static List<LevelItem> levels;

    /**
     * levelNum is a 0-based index into the list, which matches the level number the loader
     * assigns.
     */
    public static LevelItem getLevel(Context context, int levelNum) {
        if (levels == null) {
            loadLevels(context);
        }
        return levels.get(levelNum);
    }

    public static List<LevelItem> getLevels(Context context) {
        if (levels == null) {
            loadLevels(context);
        }
        return levels;
    }

    /**
     * The thresholds are checked from highest down. For example, 12500 gives cyan, 9999 gives
     * yellow, 1 gives red and 0 gives white.
     */
    public static int getScoreColor(int levelScore) {
        if (levelScore >= SCORE_BLUE_STARS) {
            return Color.CYAN;
        } else if (levelScore >= SCORE_THREE_STARS) {
            return Color.GREEN;
        } else if (levelScore >= SCORE_TWO_STARS) {
            return Color.YELLOW;
        } else if (levelScore > SCORE_ONE_STAR) {
            return Color.RED;
        } else {
            return Color.WHITE;
        }
    }

    public static void loadLevels(Context context) {
        try {
            // Starts a new list on every call, so reloading replaces rather than appends.
            levels = new ArrayList<LevelItem>();

            InputStream is = context.getResources().getAssets().open("Levels");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            if (is != null) {
                String str;
                int levelNumber = 0;
                List<String> levelList = new ArrayList<String>();
                while ((str = reader.readLine()) != null) {
                    // A line starting with '-' closes the level built from the rows collected so
                    // far. Any rows after the last such line never become a level.
                    if (str.charAt(0) == '-') {
                        // New level
                        int[][] intLevel = new int[levelList.size()][];
                        for (int x = 0; x < levelList.size(); x++) {
                            String lineStr = levelList.get(x);
                            int[] intLine = new int[lineStr.length()];
                            for (int y = 0; y < lineStr.length(); y++) {
                                // Each character is parsed as a decimal digit, so a row "102"
                                // becomes {1, 0, 2}. Rows may differ in length.
                                intLine[y] = Integer.parseInt(lineStr.charAt(y) + "");
                            }
                            intLevel[x] = intLine;
                        }
                        // Clearing the collected rows here lets the next level start with an empty
                        // row list.
                        levelList.clear();

                        // Check for user score data
                        int score = DataHelper.readLevelScore(context, levelNumber);
                        int numStars = 0;
                        boolean blueStars = false;
                        // A score of 10000 gives three stars, and 12600 gives three stars plus the
                        // blue flag. A score of 0 leaves zero stars.
                        if (score >= SCORE_THREE_STARS) {
                            numStars = 3;
                            if (score >= SCORE_BLUE_STARS) {
                                blueStars = true;
                            }
                        } else if (score >= SCORE_TWO_STARS) {
                            numStars = 2;
                        } else if (score > SCORE_ONE_STAR) {
                            numStars = 1;
                        }

                        levels.add(new LevelItem(levelNumber, intLevel, score, numStars, blueStars));
                        levelNumber++;
                    } else {
                        levelList.add(str);
                    }
                }
            }

            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
