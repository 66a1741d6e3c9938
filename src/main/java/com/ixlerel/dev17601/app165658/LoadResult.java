package com.ixlerel.dev17601.app165658;

/**
 * What a track-info task found: a radio station's listener statistics and its current song, or
 * only the song title for a track that carries its own tags. {@link #empty()} is the one "nothing
 * found" result; callers compare against it by reference.
 */
final class LoadResult {
    private static final LoadResult EMPTY = new LoadResult(0, 0, 0, 0, 0, 0, "");

    final int currentListeners;
    final int streamStatus;
    final int peakListeners;
    final int maxListeners;
    final int uniqueListeners;
    /** In kbps. */
    final int bitrate;
    private final String songTitle;

    /** Arguments in the order of the fields on a Shoutcast statistics page. */
    LoadResult(int currentListeners, int streamStatus, int peakListeners, int maxListeners,
               int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.streamStatus = streamStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    static LoadResult empty() {
        return EMPTY;
    }

    String getSongTitle() {
        return songTitle;
    }
}
