package com.ixlerel.dev17601.app165658;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track at a URI (a file served over HTTP); {@link LoadResult#empty()} when
 * the track cannot be read or has no tags.
 */
final class RemoteInfoTask extends TrackInfoTask<String> {

    RemoteInfoTask(OnMetadataReceiveListener listener) {
        super(listener);
    }

    @Override
    protected LoadResult doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return readTags(retriever);
        } catch (RuntimeException e) {
            return LoadResult.empty();
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
                // Nothing is left to read from it.
            }
        }
    }
}
