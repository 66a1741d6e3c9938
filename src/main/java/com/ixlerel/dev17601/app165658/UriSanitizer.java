package com.ixlerel.dev17601.app165658;

import android.net.Uri;

/**
 * Cleans a URI taken from a web page before it is handed to another app. The flags say which
 * cleaning steps apply; bits other than the ones named here are ignored.
 */
public final class UriSanitizer {

    /** Drops the query, e.g. tracking parameters after a video id. */
    public static final int DROP_QUERY = 1;
    /** Removes white space from the part before the query, e.g. "555 123 4567" in a number. */
    public static final int STRIP_SPACES = 1 << 4;
    /** Drops the "#..." fragment, which only means something inside a page. */
    public static final int DROP_FRAGMENT = 1 << 8;
    /** Lower-cases the scheme, since intent filters match schemes case-sensitively. */
    public static final int LOWERCASE_SCHEME = 1 << 10;
    /** Trims white space around the whole URI. */
    public static final int TRIM = 1 << 12;

    private UriSanitizer() {
    }

    /** Applies the steps the flags name (e.g. TRIM | DROP_FRAGMENT) and parses the result. */
    public static Uri sanitize(Uri uri, int flags) {
        String s = uri.toString();
        if ((flags & TRIM) != 0) {
            s = s.trim();
        }
        int fragmentStart = s.indexOf('#');
        if ((flags & DROP_FRAGMENT) != 0 && fragmentStart >= 0) {
            s = s.substring(0, fragmentStart);
        }
        int queryStart = s.indexOf('?');
        if ((flags & DROP_QUERY) != 0 && queryStart >= 0) {
            s = s.substring(0, queryStart);
            queryStart = -1;
        }
        if ((flags & STRIP_SPACES) != 0) {
            int end = queryStart >= 0 ? queryStart : s.length();
            s = s.substring(0, end).replaceAll("\\s|%20", "") + s.substring(end);
        }
        Uri result = Uri.parse(s);
        return (flags & LOWERCASE_SCHEME) != 0 ? result.normalizeScheme() : result;
    }

    /** The URI as an outside app (e.g. the browser) gets it: trimmed, scheme lower-cased. */
    public static Uri toExternal(Uri uri) {
        return sanitize(uri, TRIM | LOWERCASE_SCHEME);
    }
}
