/*
 * Binds each brick theme to a storage name and ten drawable ids: one title image plus plain, blink
 * and smile images for three brick variants. fromDataManagerName turns a stored name back into a
 * theme by linear search, and toString returns that same name, so the two round-trip:
 * BrickTheme.fromDataManagerName(NEON.toString()) yields NEON. The getters only hand back the
 * stored ids.
 */
package com.quadevik.games.angrybricks.enums;

import com.quadevik.games.angrybricks.R;

public enum BrickTheme {
    /**
     * Arguments must follow the constructor order exactly: name, title, brick1 to brick3 plain,
     * brick1 to brick3 blink, brick1 to brick3 smile; all ids are ints, so swapping two still
     * compiles but shows the wrong image.
     */
    CLASSIC("Classic",
            R.drawable.title_text_classic,
            R.drawable.brick1_classic,
            R.drawable.brick2_classic,
            R.drawable.brick3_classic,
            R.drawable.brick1_blink_classic,
            R.drawable.brick2_blink_classic,
            R.drawable.brick3_blink_classic,
            R.drawable.brick1_smile_classic,
            R.drawable.brick2_smile_classic,
            R.drawable.brick3_smile_classic),
    NEON("Neon",
            R.drawable.title_text_neon,
            R.drawable.brick1_neon,
            R.drawable.brick2_neon,
            R.drawable.brick3_neon,
            R.drawable.brick1_blink_neon,
            R.drawable.brick2_blink_neon,
            R.drawable.brick3_blink_neon,
            R.drawable.brick1_smile_neon,
            R.drawable.brick2_smile_neon,
            R.drawable.brick3_smile_neon),
    USA("USA",
            R.drawable.title_text_usa,
            R.drawable.brick1_usa,
            R.drawable.brick2_usa,
            R.drawable.brick3_usa,
            R.drawable.brick1_blink_usa,
            R.drawable.brick2_blink_usa,
            R.drawable.brick3_blink_usa,
            R.drawable.brick1_smile_usa,
            R.drawable.brick2_smile_usa,
            R.drawable.brick3_smile_usa),
    RAINBOW("Rainbow",
            R.drawable.title_text_rainbow,
            R.drawable.brick1_rainbow,
            R.drawable.brick2_rainbow,
            R.drawable.brick3_rainbow,
            R.drawable.brick1_blink_rainbow,
            R.drawable.brick2_blink_rainbow,
            R.drawable.brick3_blink_rainbow,
            R.drawable.brick1_smile_rainbow,
            R.drawable.brick2_smile_rainbow,
            R.drawable.brick3_smile_rainbow),
    METALLIC("Metallic",
            R.drawable.title_text_metallic,
            R.drawable.brick1_metallic,
            R.drawable.brick2_metallic,
            R.drawable.brick3_metallic,
            R.drawable.brick1_blink_metallic,
            R.drawable.brick2_blink_metallic,
            R.drawable.brick3_blink_metallic,
            R.drawable.brick1_smile_metallic,
            R.drawable.brick2_smile_metallic,
            R.drawable.brick3_smile_metallic);

    /**
     * Each constant has a different name (Classic, Neon, USA, Rainbow, Metallic), so
     * fromDataManagerName can match at most one theme.
     */
    final String dataManagerName;
    final int titleDrawableId;
    final int brick1DrawableId;
    final int brick2DrawableId;
    final int brick3DrawableId;
    /**
     * The blink and smile ids run parallel to the plain ids by brick number, so brickN,
     * brickNBlink and brickNSmile belong together.
     */
    final int brick1BlinkDrawableId;
    final int brick2BlinkDrawableId;
    final int brick3BlinkDrawableId;
    final int brick1SmileDrawableId;
    final int brick2SmileDrawableId;
    final int brick3SmileDrawableId;

    BrickTheme(String dataManagerName, int titleDrawableId, int brick1DrawableId, int brick2DrawableId, int brick3DrawableId, int brick1BlinkDrawableId, int brick2BlinkDrawableId, int brick3BlinkDrawableId, int brick1SmileDrawableId, int brick2SmileDrawableId, int brick3SmileDrawableId) {
        this.dataManagerName = dataManagerName;
        this.titleDrawableId = titleDrawableId;
        this.brick1DrawableId = brick1DrawableId;
        this.brick2DrawableId = brick2DrawableId;
        this.brick3DrawableId = brick3DrawableId;
        this.brick1BlinkDrawableId = brick1BlinkDrawableId;
        this.brick2BlinkDrawableId = brick2BlinkDrawableId;
        this.brick3BlinkDrawableId = brick3BlinkDrawableId;
        this.brick1SmileDrawableId = brick1SmileDrawableId;
        this.brick2SmileDrawableId = brick2SmileDrawableId;
        this.brick3SmileDrawableId = brick3SmileDrawableId;
    }

    public String getDataManagerName() {
        return dataManagerName;
    }

    public int getTitleDrawableId() {
        return titleDrawableId;
    }

    public int getBrick1DrawableId() {
        return brick1DrawableId;
    }

    public int getBrick2DrawableId() {
        return brick2DrawableId;
    }

    public int getBrick3DrawableId() {
        return brick3DrawableId;
    }

    public int getBrick1BlinkDrawableId() {
        return brick1BlinkDrawableId;
    }

    public int getBrick2BlinkDrawableId() {
        return brick2BlinkDrawableId;
    }

    public int getBrick3BlinkDrawableId() {
        return brick3BlinkDrawableId;
    }

    public int getBrick1SmileDrawableId() {
        return brick1SmileDrawableId;
    }

    public int getBrick2SmileDrawableId() {
        return brick2SmileDrawableId;
    }

    public int getBrick3SmileDrawableId() {
        return brick3SmileDrawableId;
    }

    /**
     * Scans values() in declaration order with a case-sensitive equals, so "neon" does not match
     * NEON; a null argument throws NullPointerException from equals, and an unknown name throws
     * IllegalArgumentException rather than falling back to a default theme.
     */
    public static BrickTheme fromDataManagerName(String dataManagerName){
        for (BrickTheme brickTheme : BrickTheme.values()) {
            if (dataManagerName.equals(brickTheme.getDataManagerName())) {
                return brickTheme;
            }
        }

        throw new IllegalArgumentException("No BrickTheme with dataManagerName=" + dataManagerName);
    }

    @Override
    public String toString() {
        return dataManagerName;
    }
}
