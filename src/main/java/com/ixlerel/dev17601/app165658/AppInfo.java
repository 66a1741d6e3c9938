package com.ixlerel.dev17601.app165658;

import android.content.Context;

/**
 * The app's name and accent colour.
 */
final class AppInfo {
    private AppInfo() {
    }

    /**
     * The app's label; the accent colour that callers pass along does not change the name.
     */
    static String getAppName(Context context, int accentColor) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    static int getAccentColor(Context context) {
        return ScreenUtils.getThemeColor(context, R.attr.colorAccent);
    }
}
