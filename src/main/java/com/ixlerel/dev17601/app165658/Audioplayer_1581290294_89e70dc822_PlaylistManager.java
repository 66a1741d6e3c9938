/*
 * Runs playlist work as Android intent commands, processed one at a time off the main thread: load
 * a playlist file, expand the current playlist with tracks read from string-array resources, or
 * save it to a file. Each step records a PlaylistStatus both in a field and in private shared
 * preferences, so the static helpers can query progress from any context without a service
 * instance. Results reach listeners as local broadcasts, and loaded or expanded playlists also go
 * to AudioService and the static currentPlaylist. A cancel command is caught in onStartCommand on
 * the main thread, where it sets flags that the worker checks after each long step.
 */
package com.ixlerel.dev17601.app165658;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1581290294_89e70dc822_PlaylistManager extends IntentService {
    /**
     * Actions handled by onHandleIntent; CANCEL is acted on in onStartCommand instead, before the
     * queued intent reaches the worker.
     */
    public static final String ACTION_LOAD = "com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.action.CANCEL";

    /**
     * Local broadcast actions, sent only through LocalBroadcastManager, so only receivers in this
     * app process get them.
     */
    public static final String BROADCAST_ERROR = "com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Extras shared by the command intents and the outgoing broadcasts; EXTRA_STATUS carries a
     * PlaylistStatus name.
     */
    public static final String EXTRA_FILENAME = "com.ixlerel.dev17601.app165658.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS = "com.ixlerel.dev17601.app165658.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17601.app165658.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev17601.app165658.PlaylistManager.extra.MAX_AGE_MILLISECS"; // used for loading
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev17601.app165658.PlaylistManager.extra.FILES_RES_ID"; // used for expanding
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev17601.app165658.PlaylistManager.extra.TITLES_RES_ID"; // used for expanding
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev17601.app165658.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; // used for expanding
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev17601.app165658.PlaylistManager.extra.TRACK_TYPES_RES_ID"; // used for expanding
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev17601.app165658.PlaylistManager.extra.SAVE_AFTER_EXPANDING"; // used for expanding

    /**
     * Preference file that holds the last status; its name plus a dot is also handed out by
     * getPrefsPrefix.
     */
    private static final String SHARED_PREFS_NAME = "com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager";
    private static final String SHARED_PREF_STATUS = "STATUS"; // key of the last known status of the playlist

    /**
     * Static, so the playlist survives between commands and service instances and can be read
     * through getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and change these while
     * the worker thread uses them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Once set by a cancel command, it stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the status; broadcastError and the not-loaded broadcast read it, so it
     * must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1581290294_89e70dc822_PlaylistManager() {
        // The simple class name is used as the name of the IntentService worker thread.
        super(Audioplayer_1581290294_89e70dc822_PlaylistManager.class.getSimpleName());
    }

    /**
     * Creates an intent that makes this service load the playlist stored in the given file,
     * regardless of its age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581290294_89e70dc822_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist accept the file whatever its timestamp.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the loaded playlist only when loading succeeded and the data is fresh enough;
     * otherwise it returns null and leaves the reason in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist res = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so the age is measured against the start of
                // the load.
                long currentTimeMillis = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasError()) { // the loader could have been cancelled or failed while loading
                    // For example, a file stamped 3600000 ms before the load started gives a delta
                    // of 3600000, which is fresh under the one-day default of 86400000.
                    long deltaMillisecs = currentTimeMillis - loader.timestamp;
                    // A max age of zero or less skips the age test; a negative delta, meaning a
                    // timestamp later than now, counts as stale.
                    if (maxAgeMillisecs <= 0L || (deltaMillisecs >= 0 && deltaMillisecs <= maxAgeMillisecs)) {
                        res = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told here, before onHandleIntent checks for
                        // cancellation.
                        AudioService.onPlaylistLoaded(res);
                    } else { // data is stale
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return res;
    }

    // reads the last saved playlist status
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Without a stored value, the status is UNKNOWN.
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(SHARED_PREF_STATUS)) {
            // The stored value is the enum name written by saveStatusPref.
            ret = PlaylistStatus.valueOf(prefs.getString(SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return ret;
    }

    public static String getPrefsPrefix() {
        return SHARED_PREFS_NAME + ".";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null or empty filename, or no playlist, skips writing and reports ERROR_SAVING together
     * with an error broadcast.
     */
    private void savePlaylist(Playlist outgoing, String filename) {
        boolean err = false;
        if (outgoing == null
                || filename == null
                || "".equals(filename)) {
            err = true;
        } else {
            setStatus(PlaylistStatus.SAVING);
            // A loader built around the outgoing playlist performs the write; keeping it in the
            // field lets cancel and onDestroy see it.
            loader = new Playlist.PlaylistLoader(outgoing);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Sent only after the file write returned without an IOException.
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                err = true;
            }
        }
        if (err) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change is written to preferences right away, so readStatus in other components
     * sees the same value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // also persist the status in the shared preferences
        saveStatusPref(SHARED_PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void saveStatusPref(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before any broadcast that
                // follows it on this thread.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status set just before, such as ERROR_SAVING or CANCELLED_LOADING, so
        // receivers can tell the kind of failure.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status, not the field, so they work from any ContextWrapper
     * even when the service is not running.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcaster exists only after onCreate, which the system calls before any command is
        // delivered.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * A load that is still pending or running is switched to CANCEL mode, but a running save is
     * left alone; the expander is cancelled in any case.
     */
    @Override
    public void onDestroy() {
        // a running save is not interrupted
        if (status != PlaylistStatus.SAVING
                && loader != null
                && (loader.isPending() || loader.isRunning())) {
            loader.mode = Playlist.PlaylistLoader.LoadMode.CANCEL; // cancel the running loader
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time in arrival order, so loads, expands and
     * saves never overlap within one instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the max age falls back to one day.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // one day
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // loads the playlist file and checks if max age is exceeded
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // The flags are checked after loading, because a cancel can arrive on the main
                    // thread while the load runs, even if it produced a playlist.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) { // check again in case playlist was loaded but loader or expander is already cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced only on a successful,
                                // uncancelled load.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist != null ? playlist.id : null);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }
                    } else {
                        // Broadcasts the Intent to indicate that the playlist was not loaded.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries why nothing was loaded, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, as set by loadPlaylist.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding builds on the playlist from the last load or expand; with none, it
                // fails at once.
                Playlist oldPlaylist = currentPlaylist;
                if (oldPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = oldPlaylist.id;
                // getStringArray needs valid array ids, so callers must supply all four ids.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                boolean saveAfterExpand = false;
                Playlist newPlaylist = null;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename also reads the flag; savePlaylist then reports ERROR_SAVING.
                if (!"".equals(filename)) {
                    saveAfterExpand = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylist.id);
                    return;
                } else {
                    if (oldPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The new playlist keeps the old id and name, and the copied index,
                            // repeat mode, track position and shuffle mode keep playback where it
                            // was.
                            expander = new Playlist.PlaylistExpander(
                                    oldPlaylist.id, oldPlaylist.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.currentIndex = oldPlaylist.getCurrentIndex();
                                expander.repeatMode = oldPlaylist.repeatMode;
                                expander.trackPosition = oldPlaylist.trackPosition;
                                expander.shuffleMode = oldPlaylist.shuffleMode;
                                // The tracks are added from the parallel arrays, and build()
                                // produces the expanded playlist.
                                newPlaylist = expander.addTracks(this, files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                }
                // Checked after building, because cancel may have hit the expander while it was
                // adding tracks.
                if ((expander != null && expander.isCancelled())) { // check again in case playlist was expanded but expander is already cancelled
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (newPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told before the broadcast goes out and before the static
                    // playlist is replaced.
                    AudioService.onPlaylistExpanded(newPlaylist);
                    if (newPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = newPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                    // The save runs on this same worker call, so SAVED or ERROR_SAVING follows
                    // EXPANDED.
                    if (saveAfterExpand) {
                        savePlaylist(newPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again when its input is valid, or ERROR_SAVING
                // otherwise.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while an
     * earlier command is still being handled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag is set before the current loader and expander are stopped, so work that
                // starts later also sees the cancel.
                cancelled = true;
                if (loader != null) {
                    loader.mode = Playlist.PlaylistLoader.LoadMode.CANCEL; // cancel preemptively
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels again whatever is still
                // pending or running.
                stopSelf();
            }
        }
        // The cancel intent is still queued, but onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

}
