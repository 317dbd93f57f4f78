package com.blogspot.dordenix.okmoney.model.util;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

/**
 * Manager for all UI icons: account, category, project, debt, etc.
 */
public final class Icons {
    /**
     * Hide default constructor.
     */
    private Icons() {
    }

    /**
     * Minimum icon ID.
     */
    public static final int MIN_ID = 3000;
    /**
     * Maximum icon ID.
     */
    public static final int MAX_ID = 3373;
    /**
     * Default ID for new accounts.
     */
    public static final int DEFAULT_ACC_ICON_ID = 3004;
    /**
     * Default ID for new categories.
     */
    public static final int DEFAULT_CAT_ICON_ID = 3002;
    /**
     * Default ID for new projects.
     */
    public static final int DEFAULT_PRJ_ICON_ID = 3003;
    /**
     * Default ID for new debts.
     */
    public static final int DEFAULT_DEB_ICON_ID = 3014;
    /**
     * Colors for icons when use light
     * {@link android.support.v7.app.AppCompatDelegate#MODE_NIGHT_NO} mode.
     */
    public static final int[] ICON_COLORS_LIGHT = {
            0xFF00A2B6,
            0xFFE91E63,
            0xFFB8C633,
            0xFFDF8500,
            0xFF533094,
            0xFFEBB207,
            0xFF5B7683,
    };
    /**
     * Colors for icons when use dark
     * {@link android.support.v7.app.AppCompatDelegate#MODE_NIGHT_YES} mode.
     */
    public static final int[] ICON_COLORS_DARK = {
            0xFF00818F,
            0xFFCF5454,
            0xFF78A840,
            0xFFDF8500,
            0xFF4B83C9,
            0xFFC6A74E,
            0xFF6C8D9C,
    };

    /**
     * Get Android resource ID from global icon ID.
     *
     * @param ctx    Android system context
     * @param iconId Global icon ID
     * @return Android resource ID
     */
    @DrawableRes
    public static int getIconResId(@NonNull Context ctx, @IntRange(from = MIN_ID, to = MAX_ID) int iconId) {
        // Resource names are built as "cp" plus the global ID, for example 3004 gives "cp3004";
        // getIdentifier returns 0 if no such drawable exists, so every ID in range needs a
        // matching drawable.
        String drawableName = "cp" + iconId;
        // retrieve resource ID
        return ctx.getResources().getIdentifier(drawableName, "drawable", ctx.getPackageName());
    }

    /**
     * Get icon list position from global icon ID.
     *
     * @param iconId Global icon ID
     * @return icon list position
     */
    @IntRange(from = 0, to = (MAX_ID - MIN_ID))
    public static int getIconPosition(@IntRange(from = MIN_ID, to = MAX_ID) int iconId) {
        // Positions are zero-based offsets from MIN_ID, for example 3004 maps to 4; the range
        // 3000..3373 gives positions 0..373.
        return iconId - MIN_ID;
    }

    /**
     * Get global icon ID from icon list position.
     *
     * @param iconPosition list position
     * @return global icon ID
     */
    @IntRange(from = MIN_ID, to = MAX_ID)
    public static int getIconId(@IntRange(from = 0, to = (MAX_ID - MIN_ID)) int iconPosition) {
        // Inverse of getIconPosition, so position 4 maps back to 3004.
        return iconPosition + MIN_ID;
    }

    /**
     * Get color by icon ID, target color depends on dark/light mode.
     *
     * @param iconId   global icon ID
     * @param darkMode is dark mode activated status
     * @return color related to icon
     */
    @ColorInt
    public static int getColorById(@IntRange(from = MIN_ID, to = MAX_ID) int iconId,
                                   boolean darkMode) {
        // Colors cycle through the palette by position, so with 7 colors icon 3009 (position 9)
        // gets index 2.
        int pos = getIconPosition(iconId);
        if (darkMode) {
            // Both palettes hold 7 entries, so the same icon keeps the same palette slot when the
            // theme switches.
            return ICON_COLORS_DARK[pos % ICON_COLORS_DARK.length];
        } else {
            return ICON_COLORS_LIGHT[pos % ICON_COLORS_LIGHT.length];
        }
    }

    /**
     * Get color by icon list position, target color depends on dark/light mode.
     *
     * @param iconPosition list position
     * @param darkMode     is dark mode activated status
     * @return color related to icon
     */
    @ColorInt
    public static int getColorByPosition(@IntRange(from = 0, to = (MAX_ID - MIN_ID)) int iconPosition,
                                         boolean darkMode) {
        // Must stay consistent with getColorById, which converts the ID to a position and applies
        // the same modulo.
        if (darkMode) {
            return ICON_COLORS_DARK[iconPosition % ICON_COLORS_DARK.length];
        } else {
            return ICON_COLORS_LIGHT[iconPosition % ICON_COLORS_LIGHT.length];
        }
    }
}
