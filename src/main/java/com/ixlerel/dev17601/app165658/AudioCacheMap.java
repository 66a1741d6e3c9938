package com.ixlerel.dev17601.app165658;

import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache items of one cache file, keyed by source uri, oldest first. Past the capacity the
 * oldest item is dropped and its file deleted, which the removal listener hears of; the status
 * listener hears of each status change. Items are read on worker threads too (saving, loading),
 * so access is synchronized.
 */
public class AudioCacheMap {

    /** Told of each file deleted because the map went past its capacity. */
    public interface ItemRemovalListener {
        void onItemRemoved(String key, String filepath, boolean deleted);
    }

    /** Stands for "no map"; never filled. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public ItemRemovalListener removalListener;
    public AudioCacheControl.CacheStatusListener statusListener;
    private final int capacity;
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
            if (size() <= capacity) {
                return false;
            }
            final String key = eldest.getKey();
            final String path = eldest.getValue().filePath;
            if (new File(path).exists()) {
                new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                    @Override
                    public void onDeleteResult(boolean success) {
                        if (removalListener != null) {
                            removalListener.onItemRemoved(key, path, success);
                        }
                    }
                }).execute(path);
            }
            return true;
        }
    };

    public AudioCacheMap(int capacity, ItemRemovalListener removalListener) {
        this.capacity = capacity;
        this.removalListener = removalListener;
    }

    /** Reads a map written by writeTo, and closes in. */
    @SuppressWarnings("unchecked")
    static AudioCacheMap readFrom(InputStream in, int capacity) throws IOException {
        try (ObjectInputStream stream = new ObjectInputStream(in)) {
            AudioCacheMap map = new AudioCacheMap(capacity, null);
            map.items.putAll((Map<String, CacheItem>) stream.readObject());
            return map;
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException(e);
        }
    }

    /** Writes the items to out, and closes it. */
    void writeTo(OutputStream out) throws IOException {
        try (ObjectOutputStream stream = new ObjectOutputStream(out)) {
            stream.writeObject(copyItems());
        }
    }

    private synchronized LinkedHashMap<String, CacheItem> copyItems() {
        return new LinkedHashMap<>(items);
    }

    /** The key's item, added empty when there is none. */
    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = CacheItem.empty();
            items.put(key, item);
        }
        return item;
    }

    /** Takes in the other map's items; they replace items of the same key. */
    public synchronized void mergeFrom(AudioCacheMap other) {
        items.putAll(other.copyItems());
    }

    public synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    /** Whether a file path is recorded for the key (the file need not exist). */
    public synchronized boolean hasFile(String key) {
        return getFilePath(key).length() > 0;
    }

    /** The key's item, or an empty item when there is none. */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    public synchronized String getFilePath(String key) {
        return getItem(key).filePath;
    }

    public synchronized CacheItem.CacheStatus getStatus(String key) {
        return getItem(key).status;
    }

    /** The name of the key's file in the cache folder: a hash of the key, then the uri's file name. */
    public String getItemName(String key) {
        return Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
    }

    /** The cache folder, in the app's cache directory. */
    public String getDirectory() {
        return new File(NetworkUtil.context.getCacheDir(), "audio").getPath();
    }

    /** Where the key's file goes in the cache folder while and after it is downloaded. */
    public String getTempPath(String key) {
        return new File(getDirectory(), getItemName(key)).getPath();
    }

    public synchronized void setPath(String key, String path) {
        item(key).filePath = path;
    }

    public synchronized void setPinned(String key, boolean pinned) {
        item(key).pinned = pinned;
    }

    public synchronized void setSize(String key, int size) {
        item(key).size = size;
    }

    public synchronized void setResumePosition(String key, int position) {
        item(key).resumePosition = position;
    }

    /** The status listener hears only of a status that differs from the item's. */
    public synchronized void setStatus(String key, CacheItem.CacheStatus status) {
        CacheItem item = item(key);
        if (item.status != status) {
            item.status = status;
            if (statusListener != null) {
                statusListener.onStatusChanged(key, status);
            }
        }
    }

    public synchronized void setSizeAndStatus(String key, int size, CacheItem.CacheStatus status) {
        setSize(key, size);
        setStatus(key, status);
    }
}
