/*
 * Maps each ball variant to a base radius, an optional drawable id and a sound resource id;
 * getRadius multiplies the stored radius by Game.SCALE_FACTOR on every call.
 */
package com.quadevik.games.angrybricks.enums;

import com.quadevik.games.angrybricks.R;
import com.quadevik.games.angrybricks.activity.Game;

public enum BallType {
    /**
     * NORMAL and JUGGERNAUT pass -1 in place of a drawable id, and LASER has base radius 0, so its
     * scaled radius is 0 too.
     */
    NORMAL(10, -1, R.raw.hit),
    JUGGERNAUT(10, -1, R.raw.blip),
    FIREBALL(20, R.drawable.fireball, R.raw.fire),
    ROW_BREAKER(15, R.drawable.row_breaker, R.raw.tock),
    COLUMN_BREAKER(15, R.drawable.column_breaker, R.raw.tock),
    BOMB(20, R.drawable.bomb, R.raw.bomb),
    LASER(0, R.drawable.laser, R.raw.laser);

    private final float radius;
    private final int bitmapResource;
    private final int soundResId;

    BallType(float radius, int bitmapResource, int soundResId) {
        this.radius = radius;
        this.bitmapResource = bitmapResource;
        this.soundResId = soundResId;
    }

    public float getRadius() {
        return radius * Game.SCALE_FACTOR;
    }

    public int getBitmapResource() {
        return bitmapResource;
    }

    public int getSoundResId() {
        return soundResId;
    }
}
