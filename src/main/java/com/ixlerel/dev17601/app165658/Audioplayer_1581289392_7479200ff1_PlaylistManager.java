/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Each step is recorded as a PlaylistStatus, both
 * in a field and in private shared preferences, so other components can poll it through the static
 * readStatus helpers. A load publishes its result as the static currentPlaylist. An expand
 * rebuilds that playlist from string-array resources and may then save it. Cancel requests are
 * handled on the main thread in onStartCommand, which flags the service and stops any live loader
 * or expander.
 */
package com.ixlerel.dev17601.app165658;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1581289392_7479200ff1_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.ixlerel.dev17601.app165658.Audioplayer_1581289392_7479200ff1.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.ixlerel.dev17601.app165658.PlaylistManager.";
    private static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL_PLAYLIST = ACTION_PREFIX + "action.CANCEL";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Broadcast actions reuse ACTION_PREFIX with a "broadcast." segment, so they sit in the same
     * namespace as the request actions.
     */
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private LocalBroadcastManager broadcaster;

    /**
     * Carries status.name() on the error and not-loaded broadcasts, so a receiver can tell which
     * failure or cancel state ended the request.
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    /**
     * Static so the playlist outlives this instance, which IntentService stops once its queue is
     * empty. It is written by the loaded and expanded broadcasts and read by expand, save and
     * getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * These four fields are volatile because onStartCommand and onDestroy write or read them on
     * the main thread while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Never reset once true, so every later intent handled by this instance sees the cancel. A new
     * instance starts at false.
     */
    private volatile boolean cancelled = false;

    /**
     * Status is stored in this preferences file under PREFS_KEY_STATUS as the enum constant's
     * name.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev17601.app165658.Audioplayer_1581289392_7479200ff1.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";
    private static final String EXTRA_PLAYLIST_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

    private static final String EXTRA_PLAYLIST_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_PLAYLIST_DESCRIPTION_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_PLAYLIST_TRACK_TYPES_RES_ID = EXTRA_PREFIX+"extra.TRACK_TYPES_RES_ID";

    public Audioplayer_1581289392_7479200ff1_PlaylistManager() {
        super("Audioplayer_1581289392_7479200ff1_PlaylistManager");
    }

    public static String getActionPrefix(){
        return ACTION_PREFIX;
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist. An intent that lacks this
     * extra falls back to one day.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        final Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1581289392_7479200ff1_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS,0L);
        return intent;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. Otherwise the stored name is turned back
     * into the enum with valueOf, and putStatus only ever writes enum names.
     */
    static PlaylistStatus readStatus(ContextWrapper context){
        PlaylistStatus statusToBeRead = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            if(preferences.contains(PREFS_KEY_STATUS)) {
                statusToBeRead = PlaylistStatus.valueOf(preferences.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return statusToBeRead;
    }

    /**
     * EXPANDING counts as loading here, and isSaving also counts it, because an expand request can
     * end in savePlaylist.
     */
    static boolean isLoading(ContextWrapper context){
        PlaylistStatus statusToBeRead = readStatus(context);
        return statusToBeRead == PlaylistStatus.LOADING
                || statusToBeRead == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context){
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context){
        PlaylistStatus statusToBeRead = readStatus(context);
        return statusToBeRead == PlaylistStatus.SAVING
                || statusToBeRead == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist){
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL_PLAYLIST.equals(action)) {
                cancelled = true;
                if (this.loader != null) {
                    this.loader.mode = Playlist.PlaylistLoader.LoadMode.CANCEL;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The loader is spared while the status is SAVING, because savePlaylist reuses the loader
        // field for the write. The expander is cancelled whenever it is pending or running.
        if(status != PlaylistStatus.SAVING) {
            if (this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
                this.loader.mode = Playlist.PlaylistLoader.LoadMode.CANCEL;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                String fileName;
                long maxAgeMillis;
                // LOADING is written before validating the name, so pollers see the request as
                // started even if it fails at once.
                setStatus(PlaylistStatus.LOADING);
                fileName = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 ms is 24 × 60 × 60 × 1000, one day. It applies only when the extra is
                // absent.
                maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                // Cancellation is checked after loadPlaylist returns. Any of the three flags
                // discards the result as CANCELLED_LOADING, even if a playlist was built.
                if (cancelled ||
                        (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled())
                        ) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                } else {
                    // A null result means stale, not found, load error, or a loader cancelled
                    // without error. The not-loaded broadcast carries whatever status loadPlaylist
                    // set.
                    if (playlist != null) {
                        broadcastPlaylistLoaded(fileName, playlist);
                    } else {
                        broadcastPlaylistNotLoadedError(fileName);
                    }
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the static current playlist, so a load or earlier expand must
                // have published one. Otherwise the request fails with ERROR_EXPANDING.
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = playlist.id;
                // Each resource id defaults to 0 when its extra is missing.
                int filesResId = intent.getIntExtra(EXTRA_PLAYLIST_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_PLAYLIST_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_PLAYLIST_DESCRIPTION_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_PLAYLIST_TRACK_TYPES_RES_ID, 0);
                String fileName =  intent.getStringExtra(EXTRA_FILENAME);
                /**
                 * expand the playlist with the data arrays that are specified as intent extras
                 */
                if (cancelled) {
                    playlist = null;
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else {
                    Resources resources = getResources();
                    playlist = (resources != null) ?
                            expandPlaylist(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId) : null;
                }
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }else {
                    if (playlist != null) {
                        // The order is: status EXPANDED, notify AudioService, broadcast (which
                        // also replaces currentPlaylist), then an optional save that moves the
                        // status on to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        broadcastPlaylistExpanded(playlistId, playlist);
                        // Trace for a null name: "".equals(null) is false, so save depends only on
                        // the extra, and savePlaylist then ends with ERROR_SAVING.
                        boolean save = !"".equals(fileName)
                                && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                        if (save) {
                            savePlaylist(playlist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds. A null playlist or name ends in
                // ERROR_SAVING inside savePlaylist.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL_PLAYLIST.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Creates a fresh expander and stores it in the field so onStartCommand and onDestroy can
     * cancel it. The source playlist's type, author, description and image URL are copied over,
     * and the four resource arrays are passed to addTracks. build() returns the expanded playlist.
     */
    private Playlist expandPlaylist(Playlist playlist,
                                    int filesResId,
                                    int titlesResId,
                                    int descriptionsResId,
                                    int trackTypesResId) {
        Playlist result = null;
        expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
        if (expander != null) {
            Resources resources = getResources();
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            expander.type = playlist.type;
            expander.author = playlist.author;
            expander.description = playlist.description;
            expander.imageUrl = playlist.imageUrl;
            result = expander.addTracks(this, files, titles, descriptions, trackTypes).build();
        }
        return result;
    }

    /**
     * Returns null for a stale, cancelled, failed or missing file and sets the matching status. A
     * loader cancelled without error leaves the status unchanged, and onHandleIntent then marks it
     * CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // Taken before load, so time spent loading does not count toward the age.
                long now = System.currentTimeMillis();
                this.loader.load(this, fileName);
                if (!this.loader.isCancelled() && !this.loader.hasError()) {
                    long ageMillisecs = now - this.loader.timestamp;
                    // Example: with maxAge 86400000 and a timestamp 90000000 ms before now, the
                    // age exceeds the limit and the result is STALE. A timestamp later than now
                    // gives a negative age, which is also stale. A maxAge of 0 accepts any age.
                    if ((maxAgeMillis > 0L)
                            && (ageMillisecs < 0L || ageMillisecs > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        playlist = null;
                    } else {
                        playlist = this.loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (this.loader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // Only the success path sets complete. A null or empty input, or an IOException, falls
        // through to ERROR_SAVING and an error broadcast.
        boolean complete = false;
        if (playlist != null
                && fileName != null
                && !"".equals(fileName)
                ) {
            setStatus(PlaylistStatus.SAVING);
            // The save reuses the loader field, which is why onDestroy leaves the loader running
            // while the status is SAVING.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                this.loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                complete = true;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (!complete) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Status is read from the field at send time. Filename and id are added only when non-null, so
     * receivers must handle either extra being absent.
     */
    private void broadcastError(String fileName, String playlistId){
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if(fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if(playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(String fileName, Playlist playlist){
        final Intent intent = new Intent();
        if(playlist != null) {
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is set before sending. LocalBroadcastManager delivers
            // asynchronously, so by the time receivers run, getCurrentPlaylist already returns
            // this playlist.
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_FILENAME, fileName);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistExpanded(String playlistId, Playlist playlist){
        final Intent intent = new Intent();
        if(playlist != null) {
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String fileName){
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Sent under its own action rather than BROADCAST_ERROR. The status extra tells receivers
     * whether the cause was STALE, NOT_FOUND or ERROR_LOADING.
     */
    private void broadcastPlaylistNotLoadedError(String fileName) {
        Intent intent = new Intent();
        intent.setAction(Audioplayer_1581289392_7479200ff1_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    /**
     * The field feeds the broadcasts and onDestroy. The preferences copy feeds the static readers,
     * which may run in other components.
     */
    private void setStatus(PlaylistStatus status){
        this.status = status;
        putStatus(PREFS_KEY_STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus status){
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus elsewhere sees the new value as soon
                // as setStatus returns.
                editor.commit();
            }
        }
    }
}
