package com.ixlerel.dev17601.app165658;

import android.app.PendingIntent;

/**
 * What the audio cache offers its clients: downloads into the cache folder, and the state of the
 * cache item of each source uri in the current cache file.
 */
public interface AudioCacheControl {

    /** Told of each change of an item's status. */
    interface CacheStatusListener {
        void onStatusChanged(String key, CacheItem.CacheStatus status);
    }

    boolean download(String from);

    /**
     * Queues a download of from; overwrite skips the already-cached shortcut, and with autoplay
     * the pendingIntent is sent once the file is there.
     */
    boolean queueDownload(String from, boolean overwrite, boolean autoplay, PendingIntent pendingIntent);

    void cancelDownload(String from);

    boolean deleteItem(String from);

    void setCurrentFile(String filename);

    void mergeAndDeleteCache(String filename);

    CacheItem getCacheItem(String key);

    boolean containsItem(String from);

    boolean hasCachedFile(String from);

    String getItemPath(String from);

    String getItemName(String from);

    String getCachePath();

    String getCacheFilePath(String file);

    void setItemSize(String from, int size);

    void setItemSizeAndStatus(String from, int size, CacheItem.CacheStatus status);

    void setItemStatus(String from, CacheItem.CacheStatus status);

    void setItemPinned(String from, boolean pinned);

    void setResumePosition(String from, int position);
}
