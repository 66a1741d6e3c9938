package com.ixlerel.dev17601.app165658;

import java.io.Serializable;

/**
 * One entry of an audio cache map: where the source's file is in the cache folder, how far its
 * download or playback got, and where playback resumes.
 */
public class CacheItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum CacheStatus {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    public CacheStatus status = CacheStatus.NONE;
    /** Set while the downloaded file is kept in the cache folder. */
    public boolean pinned;
    public String filePath = "";
    public int size;
    /** Playback position in milliseconds to resume from; a restart sets it to 0. */
    public int resumePosition;

    /** A new item without a file, status NONE. */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
