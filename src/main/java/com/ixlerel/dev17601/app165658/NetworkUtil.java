package com.ixlerel.dev17601.app165658;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Answers from the device's present connectivity. Callers use static methods, so the application
 * context is kept here; AudioCacheService.onCreate sets it.
 */
public final class NetworkUtil {

    static Context context;

    private static ConnectivityManager manager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isConnected() {
        NetworkInfo info = manager().getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Cached files count unless Data Saver restricts this app's background data (Android 7 on). */
    public static boolean isCachingAllowed() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                || manager().getRestrictBackgroundStatus() != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    /** Queued downloads start by themselves only on a connected network that is not metered. */
    public static boolean isDownloadingAllowed() {
        return isConnected() && !manager().isActiveNetworkMetered();
    }
}
