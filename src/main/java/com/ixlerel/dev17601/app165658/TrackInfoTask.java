package com.ixlerel.dev17601.app165658;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Base of the track-info tasks: reads a {@link LoadResult} in the background and hands it to the
 * listener. A cancelled task never calls the listener.
 */
abstract class TrackInfoTask<Params> extends AsyncTask<Params, Void, LoadResult> {
    private final OnMetadataReceiveListener listener;

    TrackInfoTask(OnMetadataReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(LoadResult result) {
        listener.onMetadataReceived(result);
    }

    /**
     * The tags a retriever holds, as one song title: artist, title, album and year, those present
     * joined by " - ". {@link LoadResult#empty()} when it holds none of them.
     */
    static LoadResult readTags(MediaMetadataRetriever retriever) {
        int[] keys = {
                MediaMetadataRetriever.METADATA_KEY_ARTIST,
                MediaMetadataRetriever.METADATA_KEY_TITLE,
                MediaMetadataRetriever.METADATA_KEY_ALBUM,
                MediaMetadataRetriever.METADATA_KEY_YEAR
        };
        StringBuilder songTitle = new StringBuilder();
        for (int key : keys) {
            String value = retriever.extractMetadata(key);
            if (value != null && value.trim().length() > 0) {
                if (songTitle.length() > 0) {
                    songTitle.append(" - ");
                }
                songTitle.append(value.trim());
            }
        }
        return songTitle.length() > 0
                ? new LoadResult(0, 0, 0, 0, 0, 0, songTitle.toString())
                : LoadResult.empty();
    }
}
