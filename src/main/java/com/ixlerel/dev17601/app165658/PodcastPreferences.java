package com.ixlerel.dev17601.app165658;

import android.content.Context;
import android.preference.PreferenceManager;

public final class PodcastPreferences {
    static final String KEY_STREAM_TYPE = "stream_type";

    private PodcastPreferences() {
    }

    /**
     * The stream type stored in the app's default preferences under "stream_type" (a StreamType
     * name); STREAM when none is stored.
     */
    public static StreamType getStreamType(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_STREAM_TYPE, StreamType.STREAM.name());
        return StreamType.valueOf(name);
    }
}
