package com.ixlerel.dev17601.app165658;

import android.net.Uri;

/** Small URL helpers for the website screen's link handling. */
public final class UrlUtils {

    /** The app's own scheme: its links open the app's screens, as in scheme://ScreenName. */
    public static final String INTERNAL_SCHEME = "andromo";

    private static final String ASSET_PREFIX = "file:///android_asset/";

    private UrlUtils() {
    }

    public static boolean isInternalLink(Uri uri) {
        return INTERNAL_SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    /** The URL as a person reads it: percent escapes decoded. */
    public static String getDisplayUrl(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /** Shortens a page shipped in the assets to its path inside the assets; other URLs are kept. */
    public static String formatUrl(String url) {
        return url.startsWith(ASSET_PREFIX) ? url.substring(ASSET_PREFIX.length()) : url;
    }

    /**
     * Rewrites a tel link to the plain "tel:number" form the dialer takes; pages also write
     * "tel://number", where the number would be read as a host.
     */
    public static Uri toTelUri(Uri uri) {
        String number = uri.getEncodedSchemeSpecificPart();
        if (number.startsWith("//")) {
            number = number.substring(2);
        }
        return Uri.parse("tel:" + number);
    }

    /** True for file: URLs, which include the pages shipped in the assets. */
    public static boolean isLocalUrl(Uri uri) {
        return "file".equalsIgnoreCase(uri.getScheme());
    }
}
