/*
 * Keeps an in-memory audio cache map for the current cache file and coordinates helper services by
 * starting them with intents and listening to their local broadcasts. A download request goes
 * through queueDownload, which starts FileDownloader, shows a foreground notification and raises
 * activeDownloads. The downloader's result broadcasts update item status and are relayed to the
 * app. When the count drops to zero, the cache is saved if dirty and the service leaves the
 * foreground. Maps are registered by file name in a static registry that startSaving fills before
 * starting the saver, and name fields keep one load and one save per name in flight.
 */
package com.ixlerel.dev17601.app165658;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves AudioCacheControl calls from bound clients through the binder made in onBind, and accepts
 * part of the same operations as start intents in onStartCommand.
 */
public class AudioCacheService extends Service implements AudioCacheControl {

    public AudioCacheService() {
    }

    /**
     * Handles saver outcomes only for the name in savingFileName, so results from a save that was
     * replaced by one for another name are ignored. Each handled outcome clears savingFileName so
     * startSaving accepts that name again, then loads a deferred file if one is pending.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev17601.app165658.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String name = intent.getStringExtra(EXTRA_FILENAME);
                if (name != null && name.equals(savingFileName)) {
                    // Marks the cache clean, because isDirty compares lastChangeTime against this;
                    // any later status change makes it dirty again.
                    lastSavedTime = System.currentTimeMillis();
                    final Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, name);
                    broadcastManager.sendBroadcast(broadcast);

                    // Cleared before the deferred load so a following save of the same name is not
                    // rejected by the duplicate check in startSaving.
                    savingFileName = "";
                    // A non-empty pendingFileName is a load that waits for this save to end; it is
                    // cleared after loadCache so it runs once.
                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        loadCache(pendingFileName);
                        pendingFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev17601.app165658.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String name = intent.getStringExtra(EXTRA_FILENAME);
                if (name != null && name.equals(savingFileName)) {
                    // The cancellation is relayed with the file name, and the same cleanup and
                    // deferred load as for a successful save follow.
                    broadcastCancelled(name);

                    savingFileName = "";
                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        loadCache(pendingFileName);
                        pendingFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev17601.app165658.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String name = intent.getStringExtra(EXTRA_FILENAME);
                if (name != null && name.equals(savingFileName)) {
                    // A failed save is reported without a message, and the cache stays dirty
                    // because lastSavedTime is not updated here.
                    broadcastError();

                    savingFileName = "";
                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        loadCache(pendingFileName);
                        pendingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles the outcomes of AudioCacheUpdater runs, which record a finished download into a
     * cache file that is not the current one (see the DOWNLOADED branch of
     * FileDownloaderReceiver). The key extra is the download's source URI.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev17601.app165658.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra(REQUEST_EXTRA_KEY);
                // A missing or empty key drops the broadcast entirely, so the autoplay intent
                // below is not sent either.
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra(REQUEST_EXTRA_PATH);

                    // The autoplay intent is sent once the updater has saved, before the pending
                    // check, so it fires whether or not this service counts the download.
                    boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                    if (autoplay) {
                        PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                        if (pendingIntent != null) {
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException ignore) {
                            }
                        }
                    }

                    // Only a key still in pendingDownloads counts toward activeDownloads;
                    // otherwise the result is just relayed as DOWNLOADED.
                    if (isPendingDownload(key)) {
                        // The set is reset to null when it empties, matching every other removal
                        // site, so null and empty mean the same to isPendingDownload.
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        broadcastDownloaded(key, path);

                        // The counter is clamped at zero so a surplus completion cannot drive it
                        // negative; reaching zero saves the cache if dirty and removes the
                        // foreground notification.
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(key, path);
                    }
                }
            } else if ("com.ixlerel.dev17601.app165658.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra(REQUEST_EXTRA_KEY);
                // A cancelled update is counted only when the key is still pending here; nothing
                // is relayed to the app.
                if (key != null && key.length() > 0 && isPendingDownload(key)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }

                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveCurrentCache();
                        stopForeground(true);
                    }
                }
            } else if ("com.ixlerel.dev17601.app165658.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra(REQUEST_EXTRA_KEY);
                // An updater error follows the same path as a cancellation and sends no error
                // broadcast.
                if (key != null && key.length() > 0 && isPendingDownload(key)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }

                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveCurrentCache();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    /**
     * Handles loader outcomes for two kinds of request: a plain load of a cache file, and a
     * merge-and-delete load started by mergeAndDeleteCache, told apart by the merge extra.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev17601.app165658.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String name = intent.getStringExtra(EXTRA_FILENAME);
                if (name != null && name.length() > 0) {
                    // With the merge flag set, the loaded file's map absorbs the current items,
                    // takes over as the current map under currentFileName, and its file on disk
                    // and registry entry are removed.
                    boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                    if (mergeAndDelete) {
                        // A merge request naming the current file itself is ignored, since merging
                        // it into itself and deleting it would lose the current cache.
                        if (!name.equals(currentFileName)) {
                            // If no map is registered under the loaded name, the merge does
                            // nothing and no LOADED broadcast is sent.
                            AudioCacheMap loadedMap = getCacheMap(name);
                            if (loadedMap != null) {
                                // The listeners are moved onto the loaded map so removals and
                                // status changes from it reach this service.
                                loadedMap.removalListener = removalListener;
                                loadedMap.statusListener = statusChangeListener;

                                // Merge direction: the current map's items are copied into the
                                // loaded map, which then replaces cacheMap.
                                if (loadedMap != cacheMap && cacheMap != null) {
                                    loadedMap.mergeFrom(cacheMap);
                                }

                                cacheMap = loadedMap;

                                // Registering the merged map under currentFileName means the next
                                // save of the current file writes the merged content.
                                putCacheMap(currentFileName, cacheMap);

                                final File audioCacheFile = getFileStreamPath(name);
                                final String path = audioCacheFile.getAbsolutePath();
                                if (audioCacheFile.exists()) {
                                    // The deletion result is ignored; the merged items are already
                                    // held in memory.
                                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                                        @Override
                                        public void onDeleteResult(boolean success) {
                                        }
                                    });
                                    task.execute(path);
                                }

                                // Recording the name as not found stops mergeAndDeleteCache from
                                // starting another load for a file that is being deleted.
                                markNotFound(AudioCacheService.this, name);

                                if (name != null && name.length() > 0 && cacheMaps != null) {
                                    cacheMaps.remove(name);
                                }

                                // Marking a change makes isDirty true, so the next
                                // saveCurrentCache writes the merged cache.
                                lastChangeTime = System.currentTimeMillis();

                                broadcastLoaded(name);
                            }
                        }
                    } else if (name.equals(currentFileName)) {

                        // For the current file, setCurrentCache finds the map registered under the
                        // name. If that map differs from cacheMap, the items gathered while
                        // loading are merged into it; if it is the same map, nothing is merged.
                        setCurrentCache(name, true);
                        if (name.equals(pendingFileName)) {
                            pendingFileName = "";
                        }

                        lastChangeTime = System.currentTimeMillis();

                        broadcastLoaded(name);
                        // loadingFileName is cleared whether or not it matched this name, so a
                        // later loadCache for any name is accepted.
                        loadingFileName = "";
                    } else if (name.equals(loadingFileName)) {
                        loadingFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev17601.app165658.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String name = intent.getStringExtra(EXTRA_FILENAME);
                // A cancellation is relayed only for the load in flight.
                if (name != null && name.equals(loadingFileName)) {
                    broadcastCancelled(name);
                    loadingFileName = "";
                }
            } else if ("com.ixlerel.dev17601.app165658.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String name = intent.getStringExtra(EXTRA_FILENAME);
                boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                // For a merge request a missing file is recorded so later merge requests for it
                // are skipped; no error is reported to the app.
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, name);
                } else if (name != null && name.equals(loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }
            } else if ("com.ixlerel.dev17601.app165658.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String name = intent.getStringExtra(EXTRA_FILENAME);
                boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                // Loader errors during a merge are silent; only an error for the plain load in
                // flight is broadcast.
                if (!mergeAndDelete && name != null && name.equals(loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }
            }
        }
    }

    /**
     * Handles download events keyed by source URI. An event belongs to this service when the
     * request named the current cache file or the current map already holds the URI. A DOWNLOADED
     * event for another cache file is forwarded to AudioCacheUpdater so that file records it.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            final String audioCacheName = intent.getStringExtra(REQUEST_EXTRA_AUDIO_CACHE_FILENAME);
            // The request's cache name is compared with currentFileName at the time the event
            // arrives, so a download requested before the current file changed no longer counts as
            // current.
            boolean isCurrentCache = audioCacheName != null && audioCacheName.equals(currentFileName);

            if ("com.ixlerel.dev17601.app165658.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String from = intent.getStringExtra(EXTRA_FROM_URI);
                if (from != null && from.length() > 0 && (isCurrentCache || cacheMap.contains(from))) {
                    final String path = intent.getStringExtra(EXTRA_TO_PATH);
                    cacheMap.setStatus(from, CacheItem.CacheStatus.DOWNLOADING);
                    // Recording the URI as pending lets later completion events treat it as this
                    // service's download.
                    addPendingDownload(from);

                    final Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_DOWNLOADING);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FROM_URI, from);
                    broadcast.putExtra(EXTRA_TO_PATH, path);
                    broadcastManager.sendBroadcast(broadcast);
                }
            }

            if ("com.ixlerel.dev17601.app165658.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                final String from = intent.getStringExtra(EXTRA_FROM_URI);
                if (from != null && from.length() > 0) {
                    if (isCurrentCache || cacheMap.contains(from)) {
                        final String path = intent.getStringExtra(EXTRA_TO_PATH);
                        // A finished download is pinned and marked DOWNLOADED; both go through the
                        // map, so the status listener broadcasts the change and marks the cache
                        // dirty.
                        cacheMap.setPinned(from, true);
                        cacheMap.setStatus(from, CacheItem.CacheStatus.DOWNLOADED);

                        boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                        if (autoplay) {
                            PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                            if (pendingIntent != null) {
                                try {
                                    pendingIntent.send();
                                } catch (PendingIntent.CanceledException ignore) {
                                }
                            }
                        }

                        // Both flags are read before the URI is removed from pendingDownloads
                        // below, because the removal would make isPendingDownload false.
                        boolean pendingDownload = isPendingDownload(from);
                        boolean downloadCompleted = isCurrentCache || pendingDownload;

                        if (pendingDownloads != null) {
                            pendingDownloads.remove(from);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        broadcastDownloaded(from, path);

                        // The counter drops only for a current-cache or pending download, so a
                        // download recorded for another file does not lower it.
                        if (downloadCompleted) {
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }

                    if (!isCurrentCache) {
                        // the download belongs to another audio cache file, let the updater record it there
                        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
                        // The updater is started only when the cache name, source URI and target
                        // path are all non-empty.
                        if (audioCacheName != null && !audioCacheName.isEmpty() && from != null && !from.isEmpty() && toPath != null && !toPath.isEmpty()) {
                            Intent intent2 = new Intent("com.ixlerel.dev17601.app165658.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                // All downloader extras are copied, including the autoplay flag
                                // and intent, then the cache name, key and path are set under the
                                // updater's own extra names.
                                intent2.putExtras(intent.getExtras());
                            }

                            intent2.putExtra(REQUEST_EXTRA_AUDIO_CACHE_FILENAME, audioCacheName);
                            intent2.putExtra(REQUEST_EXTRA_KEY, from);
                            intent2.putExtra(REQUEST_EXTRA_PATH, toPath);
                            // Started as a foreground service, so on newer Android versions the
                            // updater must call startForeground soon after it starts.
                            ContextCompat.startForegroundService(AudioCacheService.this, intent2);
                        }
                    }
                }
            }

            if ("com.ixlerel.dev17601.app165658.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String from = intent.getStringExtra(EXTRA_FROM_URI);
                if (from != null && from.length() > 0 && (isCurrentCache || cacheMap.contains(from))) {
                    // Missing byte counts default to 0.
                    long progress = intent.getLongExtra("com.ixlerel.dev17601.app165658.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.ixlerel.dev17601.app165658.extra.TOTAL_BYTES", 0);
                    final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
                    // The notification shows only the file name from the target path:
                    // "/data/cache/song.mp3" becomes "song.mp3"; with no '/' the last '\\' is
                    // used, and a path with neither separator is shown whole.
                    String fileName = "";
                    if (toPath != null) {
                        fileName = toPath;
                        int idx = fileName.lastIndexOf('/');
                        if (idx < 0) {
                            idx = fileName.lastIndexOf('\\');
                        }

                        if (idx >= 0) {
                            fileName = fileName.substring(idx + 1);
                        }
                    }

                    // Byte counts are narrowed to int for the progress bar, so counts above
                    // 2147483647 bytes wrap.
                    Notification notification = getNotificationBuilder()
                            .setContentText(fileName)
                            .setProgress((int) total, (int) progress, false)
                            .build();
                    // Reusing the foreground notification id updates the shown notification in
                    // place rather than adding a second one.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            } else if ("com.ixlerel.dev17601.app165658.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String from = intent.getStringExtra(EXTRA_FROM_URI);

                if (from != null && from.length() > 0 && (isCurrentCache || cacheMap.contains(from))) {
                    // The status becomes CANCELLED through the map, which broadcasts STATUS_CHANGE
                    // and marks the cache dirty.
                    cacheMap.setStatus(from, CacheItem.CacheStatus.CANCELLED);

                    // Events for the current cache count even when the URI is no longer in
                    // pendingDownloads.
                    boolean isPendingDownload = isCurrentCache || isPendingDownload(from);
                    if (isPendingDownload) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(from);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.ixlerel.dev17601.app165658.FileDownloader.broadcast.ERROR".equals(action)) {
                final String from = intent.getStringExtra(EXTRA_FROM_URI);
                if (from != null && from.length() > 0 && (isCurrentCache || cacheMap.contains(from))) {
                    // The status is set to ERROR before the error broadcast so receivers reading
                    // the item see the failure.
                    cacheMap.setStatus(from, CacheItem.CacheStatus.ERROR);

                    final String msg = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                    // The downloader's message is passed on when present; otherwise the generic
                    // error broadcast with an empty file extra is sent.
                    if (msg != null && msg.length() > 0) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_ERROR);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_ERROR_MESSAGE, msg);
                        broadcastManager.sendBroadcast(broadcast);
                    } else {
                        broadcastError();
                    }

                    // Counted the same way as a cancellation, so a failed download also releases
                    // the foreground notification once no others remain.
                    boolean isPendingDownload = isCurrentCache || isPendingDownload(from);
                    if (isPendingDownload) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(from);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Public action and extra names used by callers to start this service and to read its
     * broadcasts.
     */
    public static final String EXTRA_FILENAME = "com.ixlerel.dev17601.app165658.extra.FILENAME";
    public static final String ACTION_START = "com.ixlerel.dev17601.app165658.AudioCache.action.START";
    public static final String ACTION_SAVE_CACHE = "com.ixlerel.dev17601.app165658.AudioCache.action.SAVE_CACHE";
    public static final String ACTION_LOAD_CACHE = "com.ixlerel.dev17601.app165658.AudioCache.action.LOAD_CACHE";
    public static final String ACTION_SET_ITEM = "com.ixlerel.dev17601.app165658.AudioCache.action.SET_ITEM";
    public static final String ACTION_DELETE = "com.ixlerel.dev17601.app165658.AudioCache.action.DELETE";
    public static final String ACTION_DOWNLOAD = "com.ixlerel.dev17601.app165658.AudioCache.action.DOWNLOAD";
    public static final String BROADCAST_DELETED = "com.ixlerel.dev17601.app165658.AudioCache.broadcast.DELETED";
    public static final String BROADCAST_SAVED = "com.ixlerel.dev17601.app165658.AudioCache.broadcast.SAVED";
    public static final String BROADCAST_LOADED = "com.ixlerel.dev17601.app165658.AudioCache.broadcast.LOADED";
    public static final String BROADCAST_CANCELLED = "com.ixlerel.dev17601.app165658.AudioCache.broadcast.CANCELLED";
    public static final String BROADCAST_DOWNLOADED = "com.ixlerel.dev17601.app165658.AudioCache.broadcast.DOWNLOADED";
    public static final String BROADCAST_DOWNLOADING = "com.ixlerel.dev17601.app165658.AudioCache.broadcast.DOWNLOADING";
    public static final String BROADCAST_ALREADY_IN_CACHE = "com.ixlerel.dev17601.app165658.AudioCache.broadcast.ALREADY_IN_CACHE";
    public static final String BROADCAST_STATUS_CHANGE = "com.ixlerel.dev17601.app165658.AudioCache.broadcast.STATUS_CHANGE";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev17601.app165658.AudioCache.broadcast.ERROR";
    public static final String EXTRA_FROM_URI = "com.ixlerel.dev17601.app165658.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.ixlerel.dev17601.app165658.extra.TO_PATH";
    public static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev17601.app165658.extra.ERROR_MESSAGE";
    public static final String EXTRA_OVERWRITE = "com.ixlerel.dev17601.app165658.extra.OVERWRITE";
    public static final String EXTRA_AUTOPLAY = "com.ixlerel.dev17601.app165658.extra.AUTOPLAY";
    public static final String EXTRA_AUTOPLAY_INTENT = "com.ixlerel.dev17601.app165658.extra.AUTOPLAY_INTENT";
    public static final String EXTRA_ONLY_IF_CHANGED = "com.ixlerel.dev17601.app165658.extra.ONLY_IF_CHANGED";
    public static final String EXTRA_MERGE_AND_DELETE = "com.ixlerel.dev17601.app165658.extra.MERGE_AND_DELETE";
    public static final String EXTRA_STATUS = "com.ixlerel.dev17601.app165658.extra.STATUS";
    public static final String EXTRA_FILE = "com.ixlerel.dev17601.app165658.extra.FILE";
    /**
     * Static registry from cache file name to its map, created on first put. A ConcurrentHashMap
     * accepts no null keys or values, which is why putCacheMap removes the entry for a null map.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * Name of the save in flight, or "" when none; no initializer, so it is null until the saver
     * receiver is registered in onCreate.
     */
    private String savingFileName;
    /**
     * Name of the load in flight, or "" when none; likewise null until onCreate registers the
     * loader receiver.
     */
    private String loadingFileName;
    /**
     * URIs of downloads this service tracks; set back to null whenever it becomes empty.
     */
    private Set<String> pendingDownloads;
    /**
     * Raised once per started download by showForegroundNotification and lowered by each counted
     * completion, never below zero.
     */
    private int activeDownloads;
    /**
     * Name of the cache file the current map belongs to; "" means no file has been chosen yet.
     */
    private String currentFileName = "";
    /**
     * A file to load once the save in flight ends; the code here only reads and clears it.
     */
    private String pendingFileName = "";
    /**
     * Time of the latest status change or merge, compared with lastSavedTime by isDirty.
     */
    private long lastChangeTime;
    /**
     * Time the latest save of the current cache was confirmed by the saver.
     */
    private long lastSavedTime;
    private NotificationManager notificationManager;
    /**
     * Created lazily by getNotificationBuilder and shared by the queue and progress notifications.
     */
    private NotificationCompat.Builder notificationBuilder;

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Local broadcasts stay inside this process; used both to receive helper events and to send
     * this service's results.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * Capacity passed to every AudioCacheMap created here and reported by getCacheCapacity.
     */
    private final static int MAX_CACHE_ITEMS = 1024;

    static int getCacheCapacity() {
        return MAX_CACHE_ITEMS;
    }

    /**
     * Called by the map when an item is removed, with the result of deleting its file: success
     * sends DELETED with the key and path, failure sends an error with a message naming the path.
     */
    private AudioCacheMap.ItemRemovalListener
            removalListener = new AudioCacheMap.ItemRemovalListener() {

        @Override
        public void onItemRemoved(final String key, final String filepath, final boolean deleted) {
            if (deleted) {
                broadcastDeleted(key, filepath);
            } else {
                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, filepath));
            }
        }
    };

    /**
     * The map for the current file. A map exists before any file is chosen so items can be
     * gathered; onDestroy sets it to null, which is why every public method checks for null.
     */
    private AudioCacheMap cacheMap = new AudioCacheMap(MAX_CACHE_ITEMS, removalListener);

    /**
     * Optional listener that receives each status change after the broadcast; null skips it.
     */
    private AudioCacheControl.CacheStatusListener externalListener;
    /**
     * Each status change marks the cache dirty and broadcasts the status name with the item key.
     */
    private AudioCacheControl.CacheStatusListener statusChangeListener = new AudioCacheControl.CacheStatusListener() {

        @Override
        public void onStatusChanged(final String key, final CacheItem.CacheStatus status) {
            lastChangeTime = System.currentTimeMillis();

            final Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_STATUS_CHANGE);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra(EXTRA_STATUS, status.name());
            broadcast.putExtra(EXTRA_FILE, key);
            broadcastManager.sendBroadcast(broadcast);

            if (externalListener != null) {
                externalListener.onStatusChanged(key, status);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder wrapping this service.
        return new ServiceBinder<>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The broadcast manager must exist before the receivers below are registered.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // NetworkUtil gets the application context here, before queueDownload or deleteItem call
        // NetworkUtil.isConnected.
        NetworkUtil.context = getApplicationContext();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. The id "audio_cache" matches the one used
        // in getNotificationBuilder, and the channel is quiet: low importance, hidden on the lock
        // screen, no badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);

            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);

            notificationManager.createNotificationChannel(channel);
        }

        // The EMPTY sentinel is replaced as well, so the current map is always one this service
        // can change.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY)
            cacheMap = new AudioCacheMap(MAX_CACHE_ITEMS, removalListener);

        // The map must report status changes here before any download starts.
        cacheMap.statusListener = statusChangeListener;

        // Each receiver is registered at most once. Adding CATEGORY_DEFAULT to a filter still
        // admits intents without categories, since a filter matches when all the intent's
        // categories are listed.
        if (downloaderReceiver == null) {
            IntentFilter downloadFilter = new IntentFilter("com.ixlerel.dev17601.app165658.FileDownloader.broadcast.DOWNLOADED");
            downloadFilter.addAction("com.ixlerel.dev17601.app165658.FileDownloader.broadcast.DOWNLOADING");
            downloadFilter.addAction("com.ixlerel.dev17601.app165658.FileDownloader.broadcast.PROGRESS");
            downloadFilter.addAction("com.ixlerel.dev17601.app165658.FileDownloader.broadcast.CANCELLED");
            downloadFilter.addAction("com.ixlerel.dev17601.app165658.FileDownloader.broadcast.ERROR");
            downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
                broadcastManager.registerReceiver(downloaderReceiver, downloadFilter);
        }

        if (saverReceiver == null) {
            IntentFilter saverFilter = new IntentFilter("com.ixlerel.dev17601.app165658.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.ixlerel.dev17601.app165658.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.ixlerel.dev17601.app165658.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, saverFilter);
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter("com.ixlerel.dev17601.app165658.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.ixlerel.dev17601.app165658.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            loaderFilter.addAction("com.ixlerel.dev17601.app165658.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.ixlerel.dev17601.app165658.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, loaderFilter);
                loadingFileName = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter updaterFilter = new IntentFilter("com.ixlerel.dev17601.app165658.AudioCacheUpdater.broadcast.SAVED");
            updaterFilter.addAction("com.ixlerel.dev17601.app165658.AudioCacheUpdater.broadcast.CANCELLED");
            updaterFilter.addAction("com.ixlerel.dev17601.app165658.AudioCacheUpdater.broadcast.ERROR");
            updaterFilter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null)
                broadcastManager.registerReceiver(updaterReceiver, updaterFilter);
        }
    }

    /**
     * Extras shared with the downloader and updater requests; the cache file name lets the results
     * be routed back to the right cache.
     */
    private static final String REQUEST_EXTRA_AUDIO_CACHE_FILENAME = "com.ixlerel.dev17601.app165658.extra.AUDIO_CACHE_FILENAME";
    private static final String REQUEST_EXTRA_KEY = "com.ixlerel.dev17601.app165658.extra.KEY";
    private static final String REQUEST_EXTRA_PATH = "com.ixlerel.dev17601.app165658.extra.PATH";

    /**
     * Dispatches start commands. START and SET_ITEM only bring the service up. Empty save or load
     * names fall back to currentFileName. START_NOT_STICKY means the system does not restart the
     * service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, final int flags, final int startId) {
        final String action = intent.getAction();
        if (action.equals(ACTION_START) || action.equals(ACTION_SET_ITEM)) {
            // nothing to do for these actions
        } else if (action.equals(ACTION_SAVE_CACHE)) {
            String name = intent.getStringExtra(EXTRA_FILENAME);
            if ((name == null || name.length() == 0) && currentFileName != null && currentFileName.length() > 0) {
                name = currentFileName;
            }

            boolean onlyIfChanged = intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false);
            // With EXTRA_ONLY_IF_CHANGED set, a clean cache is not saved.
            if (!onlyIfChanged || isDirty()) {
                saveCache(name);
            }
        } else if (action.equals(ACTION_LOAD_CACHE)) {
            String name = intent.getStringExtra(EXTRA_FILENAME);
            if ((name == null || name.length() == 0) && currentFileName != null && currentFileName.length() > 0) {
                name = currentFileName;
            }
            loadCache(name);
        } else if (action.equals(ACTION_DELETE)) {
            final String from = intent.getStringExtra(EXTRA_FROM_URI);
            deleteItem(from);
        } else if (action.equals(ACTION_DOWNLOAD)) {
            final String from = intent.getStringExtra(EXTRA_FROM_URI);
            // The options are passed to queueDownload as given; its boolean result is dropped
            // here.
            boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
            boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
            queueDownload(from, overwrite, autoplay, autoplayIntent);
        }

        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again.
        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first so no helper event reaches the service after its map is
        // released below.
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }

        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }

        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // Must run before cacheMap is set to null, since it saves that map when dirty and
        // registers it in the static registry.
        saveCurrentCache();

        // The map can outlive this instance through the static registry, so its listeners are
        // detached to stop callbacks into the destroyed service.
        if (cacheMap != null) {
            cacheMap.statusListener = null;
            cacheMap.removalListener = null;
        }
        cacheMap = null;

        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Ignores a null or empty name; a null map removes the name's entry instead of storing it.
     */
    public static void putCacheMap(String filename, AudioCacheMap audioCacheMap) {
        if (filename != null && filename.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }

            if (cacheMaps != null) {
                if (audioCacheMap != null) {
                    cacheMaps.put(filename, audioCacheMap);
                } else {
                    cacheMaps.remove(filename);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name, an unknown name, or before any map was registered.
     */
    public static AudioCacheMap getCacheMap(String filename) {
        AudioCacheMap map = null;
        if (filename != null && filename.length() > 0 && cacheMaps != null) {
            map = cacheMaps.get(filename);
        }
        return map;
    }

    /**
     * Persists a not-found flag under "notfound_" plus the name in preferences named after this
     * class; apply writes in the background. mergeAndDeleteCache reads the flag to skip the file.
     */
    private static void markNotFound(Context context, final String filename) {
        if (filename != null && filename.length() > 0) {
            final SharedPreferences prefs = context.getSharedPreferences(AudioCacheService.class.getSimpleName(), Context.MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_".concat(String.valueOf(filename)), true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Saves the current map under the given name, which need not be currentFileName.
     */
    private void saveCache(final String filename) {
        startSaving(filename, cacheMap);
    }

    /**
     * Registers the map under the name and starts the saver with only that name. A second request
     * for the name already being saved is dropped until a saver broadcast clears savingFileName.
     * Starting a save for another name replaces savingFileName, so results for the first name are
     * then ignored.
     */
    private void startSaving(final String filename, final AudioCacheMap source) {
        if (filename != null && filename.length() > 0 && source != null && !filename.equals(savingFileName)) {
            final Intent intent = new Intent(AudioCacheService.this, AudioCacheSaver.class);

            putCacheMap(filename, source);

            intent.putExtra(EXTRA_FILENAME, filename);
            savingFileName = filename;

            ContextCompat.startForegroundService(AudioCacheService.this, intent);
        }
    }

    void loadCache(final String filename) {
        // Skips a name whose load is already in flight; a started load also satisfies a matching
        // deferred load.
        if (filename != null && filename.length() > 0 && !filename.equals(loadingFileName)) {
            final Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
            intent.putExtra(EXTRA_FILENAME, filename);
            loadingFileName = filename;

            // Started as a plain service; the loader reports back through the broadcasts handled
            // by AudioCacheLoaderReceiver.
            startService(intent);

            if (filename.equals(pendingFileName)) {
                pendingFileName = "";
            }
        }
    }

    private boolean isDirty() {
        // Dirty when a change happened after the last confirmed save; both times start at 0, so a
        // fresh service is clean.
        return lastChangeTime > lastSavedTime;
    }

    /**
     * Sent by queueDownload when the file is already on disk, with the stored path.
     */
    private void broadcastAlreadyCached(final String from, final String to) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ALREADY_IN_CACHE);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FROM_URI, from);
        broadcast.putExtra(EXTRA_TO_PATH, to);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * All broadcast helpers below add CATEGORY_DEFAULT and go through the local broadcast manager.
     */
    void broadcastCancelled(final String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_CANCELLED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    void broadcastDownloaded(final String from, final String to) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_DOWNLOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FROM_URI, from);
        broadcast.putExtra(EXTRA_TO_PATH, to);
        broadcastManager.sendBroadcast(broadcast);
    }

    void broadcastDeleted(final String from, final String to) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_DELETED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FROM_URI, from);
        broadcast.putExtra(EXTRA_TO_PATH, to);
        broadcastManager.sendBroadcast(broadcast);
    }

    void broadcastLoaded(final String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    void broadcastError() {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // no particular audio cache file is known here, an empty string indicates that
        broadcast.putExtra(EXTRA_FILE, "");
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Here EXTRA_FILE carries the item key, unlike broadcastError, which sends an empty string.
     */
    void broadcastErrorMessage(final String key, final String msg) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_ERROR_MESSAGE, msg);
        broadcast.putExtra(EXTRA_FILE, key);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Makes name the current file. If no map is registered, a new one is created (holding the
     * previous map's items when merge is set), registered and filled by starting a load, and the
     * LOADED broadcast then calls back here with merge set.
     * If a map is registered, merge copies the previous map's items into it.
     */
    private void setCurrentCache(final String name, final boolean merge) {
        AudioCacheMap cache = getCacheMap(name);
        if (cache == null) {
            AudioCacheMap gathered = cacheMap;
            // The new map replaces cacheMap before the load starts, so status changes during the
            // load land in the registered map.
            cacheMap = new AudioCacheMap(MAX_CACHE_ITEMS, removalListener);
            if (merge && gathered != null) {
                cacheMap.mergeFrom(gathered);
            }
            cacheMap.statusListener = statusChangeListener;
            putCacheMap(name, cacheMap);

            // When the loader reports LOADED for this name, the receiver calls back here with
            // merge set and finds the registered map.
            loadCache(name);
        } else {
            // A registered map may have been built elsewhere, so the listeners are attached before
            // it becomes current.
            cache.removalListener = removalListener;
            cache.statusListener = statusChangeListener;

            if (merge && cacheMap != null && cache != cacheMap) {
                cache.mergeFrom(cacheMap);
            }

            cacheMap = cache;
        }

        // Set last; the loader receiver compares LOADED names against this value when they arrive.
        currentFileName = name;
    }

    private void saveCurrentCache() {
        // With no current file, currentFileName is "" and startSaving does nothing.
        if (isDirty()) {
            startSaving(currentFileName, cacheMap);
        }
    }

    private void showForegroundNotification(Notification notification) {
        // Each started download raises the count once; calling startForeground again with the same
        // id updates the shown notification.
        activeDownloads++;

        startForeground(R.id.audio_download_notification, notification);
    }

    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            // Built once with the channel id created in onCreate; later callers change only
            // content text or progress.
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false)
            ;
        }

        return notificationBuilder;
    }

    private void addPendingDownload(String from) {
        // The set is created on first use and deduplicates, so adding a URI twice keeps one entry.
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }

        pendingDownloads.add(from);
    }

    boolean isPendingDownload(final String from) {
        boolean ret = false;
        // Null-safe: a null set or null URI gives false.
        if (pendingDownloads != null && from != null) {
            ret = pendingDownloads.contains(from);
        }

        return ret;
    }

    @Override
    public boolean download(String from) {
        // Plain download: no overwrite, no autoplay.
        return queueDownload(from, false, false, null);
    }

    @Override
    public boolean queueDownload(String from, boolean overwrite, boolean autoplay, PendingIntent pendingIntent) {
        if (isPendingDownload(from)) {
            return true;
        }

        if (cacheMap == null || from == null || from.length() <= 0) {
            return false;
        }

        if (!overwrite && cacheMap.hasFile(from)) {
            final String path = cacheMap.getFilePath(from);
            final File file = new File(path);
            if (file.exists()) {
                cacheMap.setStatus(from, CacheItem.CacheStatus.READY);
                broadcastAlreadyCached(from, path);
                return true;
            }
        }

        // The network is checked after the cache lookup, so cached files still resolve offline.
        if (!NetworkUtil.isConnected()) {
            return false;
        }

        // The foreground notification is shown and activeDownloads is raised only for a download
        // that starts, so each one is lowered again by its completion event.
        Notification notification = getNotificationBuilder()
                .setContentText("")
                .build();
        showForegroundNotification(notification);

        // QUEUED goes through the map, so listeners see the item as queued before the request is
        // sent.
        cacheMap.setStatus(from, CacheItem.CacheStatus.QUEUED);

        // create the cache folder
        File cacheDir = new File(cacheMap.getDirectory());
        // The result of mkdirs is not checked; an existing folder is fine.
        cacheDir.mkdirs();

        // The temporary path is recorded in the map before the request is built, and the request's
        // target path is then read from the map.
        String tmpPath = cacheMap.getTempPath(from);

        cacheMap.setPath(from, tmpPath);

        final Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra(EXTRA_FROM_URI, from);
        intent.putExtra(EXTRA_TO_PATH, cacheMap.getFilePath(from));
        intent.putExtra("com.ixlerel.dev17601.app165658.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        // The current file name travels with the request so the result can be matched to this
        // cache when it returns.
        intent.putExtra(REQUEST_EXTRA_AUDIO_CACHE_FILENAME, currentFileName);
        intent.putExtra("com.ixlerel.dev17601.app165658.extra.TIMESTAMP", System.currentTimeMillis());
        if (pendingIntent != null) {
            intent.putExtra(EXTRA_AUTOPLAY_INTENT, pendingIntent);
        }
        // The request always carries overwrite false; the caller's flag only decides whether an
        // existing cached file ends the call above.
        overwrite = false;
        intent.putExtra(EXTRA_OVERWRITE, overwrite);

        // The downloader is asked for audio and told that HTML responses are not acceptable.
        ArrayList<String> mimes = new ArrayList<>();
        mimes.add("text/html");
        intent.putStringArrayListExtra("com.ixlerel.dev17601.app165658.extra.UNACCEPTABLE_MIME_TYPES", mimes);
        startService(intent);

        // Added after the request starts; the DOWNLOADING broadcast adds it again, which the set
        // ignores.
        addPendingDownload(from);

        return true;
    }

    @Override
    public void cancelDownload(String from) {
        if (cacheMap != null && from != null && from.length() > 0) {
            CacheItem.CacheStatus status = cacheMap.getStatus(from);
            if (status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING) {
                Intent stop = new Intent("com.ixlerel.dev17601.app165658.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                stop.putExtra(EXTRA_FROM_URI, from);
                stop.putExtra("com.ixlerel.dev17601.app165658.extra.TIMESTAMP", System.currentTimeMillis());
                stop.putExtra(REQUEST_EXTRA_AUDIO_CACHE_FILENAME, currentFileName);
                startService(stop);
            }
        }
    }

    @Override
    public boolean deleteItem(String from) {
        if (cacheMap == null || from == null || from.length() <= 0 || !NetworkUtil.isConnected()) {
            return false;
        }

        if (!cacheMap.hasFile(from)) {
            return false;
        }

        final String filepath = cacheMap.getFilePath(from);
        final String key = from;
        if (filepath != null && filepath.length() > 0) {
            final File file = new File(filepath);
            if (file.exists()) {
                final FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                    @Override
                    public void onDeleteResult(boolean success) {
                        if (success) {
                            cacheMap.setPinned(key, false);
                            cacheMap.setStatus(key, CacheItem.CacheStatus.READY);
                            broadcastDeleted(key, filepath);
                        } else {
                            broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, filepath));
                        }
                    }
                });
                task.execute(filepath);
            } else {
                cacheMap.setPinned(key, false);
                cacheMap.setStatus(key, CacheItem.CacheStatus.READY);
            }
        }

        return true;
    }

    @Override
    public void setCurrentFile(String filename) {
        if (filename.length() <= 0) {
            return;
        }

        if (cacheMap != null) {
            if (filename.equals(currentFileName)) {
                return;
            } else {
                if (currentFileName != null && currentFileName.length() > 0) {
                    putCacheMap(currentFileName, cacheMap);
                    saveCache(currentFileName);
                } else {
                    setCurrentCache(filename, true);
                    return;
                }
            }
        }

        setCurrentCache(filename, false);
    }

    @Override
    public void mergeAndDeleteCache(String filename) {
        if (filename.length() <= 0) {
            return;
        }

        boolean notFound = false;
        final SharedPreferences prefs = getSharedPreferences(AudioCacheService.class.getSimpleName(), Context.MODE_PRIVATE);
        if (prefs != null) {
            notFound = prefs.getBoolean("notfound_".concat(String.valueOf(filename)), false);
        }

        if (!notFound && !filename.equals(currentFileName)) {
            Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_MERGE_AND_DELETE, true);

            startService(intent);
        }
    }

    @Override
    public CacheItem getCacheItem(String key) {
        CacheItem item;
        if (cacheMap != null) {
            item = cacheMap.getItem(key);
        } else {
            item = CacheItem.empty();
        }
        return item;
    }

    @Override
    public boolean containsItem(String from) {
        boolean ret = false;
        if (cacheMap != null) {
            ret = cacheMap.contains(from);
        }
        return ret;
    }

    @Override
    public boolean hasCachedFile(String from) {
        boolean ret = false;
        if (cacheMap != null) {
            ret = cacheMap.hasFile(from);
        }
        return ret;
    }

    @Override
    public String getItemPath(String from) {
        String path = "";
        if (cacheMap != null) {
            path = cacheMap.getFilePath(from);
        }
        return path;
    }

    @Override
    public String getItemName(String from) {
        String name = "";
        if (cacheMap != null) {
            name = cacheMap.getItemName(from);
        }
        return name;
    }

    @Override
    public String getCachePath() {
        String path = "";
        if (cacheMap != null) {
            path = cacheMap.getDirectory();
        }
        return path;
    }

    @Override
    public void setItemSize(String from, int size) {
        if (cacheMap != null) {
            cacheMap.setSize(from, size);
        }
    }


    @Override
    public void setItemSizeAndStatus(String from, int size, CacheItem.CacheStatus status) {
        if (cacheMap != null) {
            cacheMap.setSizeAndStatus(from, size, status);
        }
    }

    @Override
    public void setItemStatus(String from, CacheItem.CacheStatus status) {
        if (cacheMap != null) {
            cacheMap.setStatus(from, status);
        }
    }

    @Override
    public void setItemPinned(String from, boolean pinned) {
        if (cacheMap != null) {
            cacheMap.setPinned(from, pinned);
        }
    }

    /**
     * Resolves a recorded file path to the file of the same name in the current cache folder, so
     * a path recorded under an earlier location of the folder still finds the file.
     */
    @Override
    public String getCacheFilePath(String file) {
        // Example: a recorded "/old/dir/song.mp3" with the cache folder at "/new/dir" becomes
        // "/new/dir/song.mp3"; only the last name part of the input is kept.
        return new File(getCachePath(), new File(file).getName()).getPath();
    }

    @Override
    public void setResumePosition(String from, int position) {
        if (cacheMap != null) {
            cacheMap.setResumePosition(from, position);
        }
    }
}
