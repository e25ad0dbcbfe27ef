/*
 * Ranks experience points into 50 named levels in declaration order, where level n covers points
 * from 50*(n-1)*n up to but excluding 50*n*(n+1). fromExpPoints picks the level whose range holds
 * a point total and clamps totals past the top level to Almighty.
 */
package com.quadevik.games.angrybricks.enums;

public enum ExpLevel {
    Neophyte,
    Bright,
    Trustworthy,
    Novice,
    Innocuous,
    Harmless,
    Apprehensive,
    Steady,
    Stout,
    Resolute,
    Audacious,
    Strong,
    Spirited,
    Daring,
    Robust,
    Notable,
    Significant,
    Remarkable,
    Vanguard,
    Gallant,
    Courageous,
    Distinguished,
    Intrepid,
    Unflinching,
    Dynamic,
    Prestigious,
    Superior,
    Heroic,
    Valiant,
    Luminary,
    Eminent,
    Paragon,
    Mighty,
    Brilliant,
    Majestic,
    Idolized,
    Ascendant,
    Exalted,
    Illustrious,
    Glorious,
    Supreme,
    Enshrined,
    Lionized,
    Legendary,
    Invincible,
    Stellar,
    Deified,
    Celestial,
    Unearthly,
    Almighty;

    public String getTitle() {
        return toString();
    }

    /**
     * Returns the 1-based position found by scanning values(), the same as ordinal() + 1.
     */
    public long getLevelNumber() {
        for (int i = 0; i < ExpLevel.values().length; i++) {
            ExpLevel expLevel = ExpLevel.values()[i];
            if (this == expLevel) {
                return i + 1;
            }
        }

        throw new RuntimeException("Could not get level number for " + this);
    }

    public long getStartPoints() {
        return getEndPoints(getLevelNumber() - 1);
    }

    public long getEndPoints() {
        return getEndPoints(getLevelNumber());
    }

    /**
     * For example, level 1 ends at 50*1*2 = 100, level 2 runs from 100 to 50*2*3 = 300, level 3
     * ends at 600, and level 50 ends at 50*50*51 = 127500.
     */
    private long getEndPoints(long levelNumber) {
        return 50 * (levelNumber * (levelNumber + 1));
    }

    /**
     * Neophyte starts at 0, so negative totals take the outer else and return Neophyte, and totals
     * of 127500 or more return Almighty; otherwise the loop returns the single level with start <=
     * points < end, so 250 gives Bright.
     */
    public static ExpLevel fromExpPoints(long expPoints) {
        ExpLevel expLevel = ExpLevel.values()[0];
        if (expPoints >= expLevel.getStartPoints()) {
            expLevel = ExpLevel.values()[ExpLevel.values().length - 1];
            // Points at or beyond the last level's end stay at the last level
            if (expPoints < expLevel.getEndPoints()) {
                for (ExpLevel expLevelToken : ExpLevel.values()) {
                    if (expPoints >= expLevelToken.getStartPoints() && expPoints < expLevelToken.getEndPoints()) {
                        return expLevelToken;
                    }
                }
            }
            else {
                return expLevel;
            }
        }
        else {
            return expLevel;
        }

        throw new RuntimeException("Could not get expLevel for expPoints=" + expPoints);
    }
}
