/*
 * Maps each general game sound event to its raw audio resource id, read through getSoundResId.
 */
package com.quadevik.games.angrybricks.enums;

import com.quadevik.games.angrybricks.R;

public enum Sound {
    POWERUP (R.raw.powerup),
    WIN (R.raw.win),
    LOSE (R.raw.lose),
    BAD (R.raw.bad);

    private final int soundResId;

    Sound(int soundResId) {
        this.soundResId = soundResId;
    }

    public int getSoundResId() {
        return soundResId;
    }
}
