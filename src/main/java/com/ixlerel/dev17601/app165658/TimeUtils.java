package com.ixlerel.dev17601.app165658;

import java.util.Locale;

public final class TimeUtils {
    private TimeUtils() {
    }

    /**
     * Formats seconds as minutes and two-digit seconds: 0 gives "0:00", 65 gives "1:05" and
     * 3661 gives "61:01".
     */
    public static String formatTime(int seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
