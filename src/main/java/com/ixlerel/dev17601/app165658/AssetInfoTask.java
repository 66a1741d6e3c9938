package com.ixlerel.dev17601.app165658;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset track through its descriptor, which it closes when done;
 * {@link LoadResult#empty()} when the track cannot be read or has no tags.
 */
final class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor> {

    AssetInfoTask(OnMetadataReceiveListener listener) {
        super(listener);
    }

    @Override
    protected LoadResult doInBackground(AssetFileDescriptor... descriptors) {
        AssetFileDescriptor fd = descriptors[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            return readTags(retriever);
        } catch (RuntimeException e) {
            return LoadResult.empty();
        } finally {
            try {
                retriever.release();
                fd.close();
            } catch (IOException ignored) {
                // Nothing is left to read from either.
            }
        }
    }
}
