package com.ixlerel.dev17601.app165658;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/** Looks up the theme the manifest gives. */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The theme resource id of the activity's manifest entry, or the application's theme when
     * the activity names none (or the context is not an activity); 0 when neither names one.
     */
    public static int getAppTheme(Context context) {
        if (context instanceof Activity) {
            try {
                return context.getPackageManager()
                        .getActivityInfo(((Activity) context).getComponentName(), 0)
                        .getThemeResource();
            } catch (PackageManager.NameNotFoundException e) {
                // Not in the manifest: the application's theme below.
            }
        }
        return context.getApplicationInfo().theme;
    }
}
