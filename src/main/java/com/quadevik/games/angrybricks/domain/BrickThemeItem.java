/*
 * Wraps one BrickTheme and passes its three brick drawable ids straight through for the theme
 * adapter. The getters throw NullPointerException if the theme is null.
 */
package com.quadevik.games.angrybricks.domain;

import com.quadevik.games.angrybricks.enums.BrickTheme;

public class BrickThemeItem {
    public BrickTheme brickTheme;

    public BrickThemeItem(BrickTheme brickTheme) {
        this.brickTheme = brickTheme;
    }

    public BrickTheme getBrickTheme(){
        return brickTheme;
    }

    public int getBrick1DrawableId() {
        return brickTheme.getBrick1DrawableId();
    }

    public int getBrick2DrawableId() {
        return brickTheme.getBrick2DrawableId();
    }

    public int getBrick3DrawableId() {
        return brickTheme.getBrick3DrawableId();
    }
}
