package com.ixlerel.dev17601.app165658;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Theme look-ups and the grid settings shipped as resources.
 */
final class ScreenUtils {
    private ScreenUtils() {
    }

    /**
     * The resource id a theme attribute points at, or 0 when the theme does not set it.
     */
    static int getThemeResourceId(Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    static Context getThemedContext(Context context, int theme) {
        return new ContextThemeWrapper(context, theme);
    }

    /**
     * A colour attribute of the context's theme, or -1 when the theme does not give one.
     */
    static int getThemeColor(Context context, @AttrRes int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[] { attr });
        try {
            return a.getColor(0, -1);
        } finally {
            a.recycle();
        }
    }

    static int getPrimaryTextColor(Context context) {
        return getThemeColor(context, android.R.attr.textColorPrimary);
    }

    /**
     * The theme's secondary text colour, or the given colour when the theme gives none.
     */
    static int getSecondaryTextColor(Context context, int fallbackColor) {
        int color = getThemeColor(context, android.R.attr.textColorSecondary);
        return color != -1 ? color : fallbackColor;
    }

    static boolean useAdaptiveGrid(Context context) {
        return context.getResources().getBoolean(R.bool.use_adaptive_grid);
    }

    /**
     * The total width in pixels that a grid of the guideline's columns aims at.
     */
    static int getGridWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.grid_width);
    }
}
