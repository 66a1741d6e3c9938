/*
 * Background service that loads, expands and saves playlists one request at a time on its worker
 * thread, and reports each outcome through local broadcasts. Every step records a PlaylistStatus
 * both in a volatile field and in private SharedPreferences, so other components can query
 * progress through readStatus, isLoading, isExpanding and isSaving. A static current playlist
 * links the requests: successful load and expand broadcasts set it, EXPAND reads it as its source,
 * and SAVE writes it out. Cancel requests are acted on in onStartCommand, which flags the loader
 * or expander that the worker thread is using.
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

public class Audioplayer_1581287640_d00e812dfd_PlaylistManager extends IntentService {
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000.
     */
    private static final long MILLISECS_PER_DAY = 86400000;
    /**
     * Static, so it outlives a single service instance; broadcastPlaylistLoaded and
     * broadcastPlaylistExpanded set it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * These fields are volatile because the worker thread writes them while onStartCommand and
     * onDestroy read them on the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader = null;
    private volatile Playlist.PlaylistExpander playlistExpander = null;
    /**
     * Mirrors the value stored under PREF_STATUS; setStatus always updates both together.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager = null;
    /**
     * Set only by a cancel request; nothing here resets it, so later LOAD or EXPAND requests on
     * the same instance report cancellation.
     */
    private volatile boolean cancelled = false;

    /* Intent actions */
    private static final String ACTION_LOAD = "com.ixlerel.dev17601.app165658.Audioplayer_1581287640_d00e812dfd.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev17601.app165658.Audioplayer_1581287640_d00e812dfd.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev17601.app165658.Audioplayer_1581287640_d00e812dfd.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev17601.app165658.Audioplayer_1581287640_d00e812dfd.PlaylistManager.action.CANCEL";

    /* Intent extras */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev17601.app165658.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev17601.app165658.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.ixlerel.dev17601.app165658.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17601.app165658.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev17601.app165658.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * String-array resource ids for EXPAND; each defaults to 0 when absent.
     */
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev17601.app165658.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev17601.app165658.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev17601.app165658.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev17601.app165658.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /* Broadcast actions */
    private static final String BROADCAST_ERROR = "com.ixlerel.dev17601.app165658.Audioplayer_1581287640_d00e812dfd.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev17601.app165658.Audioplayer_1581287640_d00e812dfd.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev17601.app165658.Audioplayer_1581287640_d00e812dfd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev17601.app165658.Audioplayer_1581287640_d00e812dfd.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev17601.app165658.Audioplayer_1581287640_d00e812dfd.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /* Preferences default & keys */
    private static final long PLAYLIST_DEFAULT_MAX_AGE_DAYS = 1;
    /**
     * Preferences file holding the status as the enum constant's name under PREF_STATUS.
     */
    private static final String PREFS_FILENAME = "com.ixlerel.dev17601.app165658.Audioplayer_1581287640_d00e812dfd.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    public Audioplayer_1581287640_d00e812dfd_PlaylistManager() {
        super("Audioplayer_1581287640_d00e812dfd_PlaylistManager");
    }

    /**
     * Every action and broadcast string above begins with this prefix; the extras use a different
     * one.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev17601.app165658.Audioplayer_1581287640_d00e812dfd.PlaylistManager.";
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581287640_d00e812dfd_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @SuppressWarnings("all")
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // UNKNOWN is returned when no status has been stored yet; a stored name that is not a
        // constant of the enum makes valueOf throw.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS))
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading as well as saving.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        // Note that expanding may include saving
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        // The broadcast manager must exist before any request runs, because every outcome is
        // broadcast through it.
        super.onCreate();

        // Get the broadcast manager instance
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Don't cancel playlist saving
        if (status != PlaylistStatus.SAVING) {
            // The loader is stopped by switching its mode to CANCEL, the same way onStartCommand
            // does.
            if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning()))
                playlistLoader.mode = Playlist.PlaylistLoader.LoadMode.CANCEL;
        }
        // The expander is cancelled whatever the status, since saving after an expand goes through
        // a separate loader.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Triggered by startService(Intent) from Context
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is 1 day × 86,400,000 = 86,400,000 ms;
                // createLoadIntent always passes 0 instead.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (PLAYLIST_DEFAULT_MAX_AGE_DAYS * MILLISECS_PER_DAY));

                // A missing or empty filename fails at once without creating a loader.
                if (playlistFilename == null || "".equals(playlistFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                    return;
                }

                // Try to load the playlist
                Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillisecs);

                // Playlist has been loaded
                if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
                    // A null playlist means loadPlaylist set NOT_FOUND, STALE or ERROR_LOADING, or
                    // left LOADING after a cancel. The broadcast carries that status.
                    if (playlist != null) {
                        // Send broadcast
                        broadcastPlaylistLoaded(playlist, playlistFilename);
                    } else
                        broadcastPlaylistNotLoaded(playlistFilename);
                } else {
                    // Reached when the cancelled flag is set or the loader or expander reports
                    // cancellation; the status is overwritten even if loadPlaylist set one.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(playlistFilename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist expandedPlaylist = null;
                // Read once, so a later change to the static playlist does not affect this
                // expansion.
                Playlist sourcePlaylist = currentPlaylist;

                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null); // no current playlist set
                    return;
                }

                // Kept so the error broadcasts below can name the playlist.
                String playlistId = sourcePlaylist.id;
                boolean savePlaylistAfterExpanding = false;
                String playlistFilename = "";

                // All four ids go to getStringArray below, so a caller must supply every one.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                // Optional extra
                playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename also passes this test, since "".equals(null) is false; the save
                // flag is read and savePlaylist then reports ERROR_SAVING.
                if (!"".equals(playlistFilename))
                    savePlaylistAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // Try to expand the playlist
                if (cancelled) {
                    // Cancellation seen before the expander exists ends the request with no work
                    // done.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylist.id);
                    return;
                } else if (sourcePlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // Stored in the field before use so onStartCommand and onDestroy can
                        // cancel it mid-expansion.
                        playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);

                        if (playlistExpander != null) {
                            // Load the array resources
                            String[] files = null, titles = null, descriptions = null, trackTypes = null;
                            files = resources.getStringArray(filesResId);
                            titles = resources.getStringArray(titlesResId);
                            descriptions = resources.getStringArray(descriptionsResId);
                            trackTypes = resources.getStringArray(trackTypesResId);

                            // Read once into a local so every call below uses the same expander.
                            Playlist.PlaylistExpander expander = playlistExpander;
                            // The new playlist keeps the source's metadata; only its tracks come
                            // from the array resources.
                            expander.description = sourcePlaylist.description;
                            expander.trackType = sourcePlaylist.trackType;
                            expander.type = sourcePlaylist.type;
                            expander.flags = sourcePlaylist.flags;
                            expandedPlaylist = expander
                                    .addTracks(this, files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }

                // Playlist has been expanded
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    // Cancellation takes precedence even when a playlist was built.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    // EXPANDED is set before AudioService is told and before the broadcast makes
                    // this the current playlist.
                    setStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    // Send broadcast
                    broadcastPlaylistExpanded(expandedPlaylist);

                    // Save the expanded playlist
                    if (savePlaylistAfterExpanding)
                        savePlaylist(expandedPlaylist, playlistFilename);
                } else {
                    // Reached when no resources were available, so nothing was built.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again and reports every outcome, including a null
                // playlist.
                setStatus(PlaylistStatus.SAVING);

                // Get the already loaded playlist and save it under specified filename
                Playlist playlist = getCurrentPlaylist();
                String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, playlistFilename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Already handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent joins the queue, so a cancel reaches the
        // request in progress instead of waiting behind it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null)
                    playlistLoader.mode = Playlist.PlaylistLoader.LoadMode.CANCEL;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                // Stopping triggers onDestroy, which cancels any pending or running work again.
                stopSelf();
            }
        }

        // The cancel intent is still queued here; onHandleIntent ignores it when it comes up.
        return super.onStartCommand(intent, flags, startId);
    }

    // allow all return statements, no 'else' here
    @SuppressWarnings("all")
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMillisecs) {
        // Only a FRESH load returns a playlist. Cancel leaves the status at LOADING, and the other
        // null returns set STALE, NOT_FOUND or ERROR_LOADING.
        Playlist playlist = null;

        // A new loader per load, kept in the field so a cancel request can reach it.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader == null)
            return playlist;

        try {
            // Taken before loading, so time spent reading the file does not count toward the age.
            final long nowMillisecs = System.currentTimeMillis();

            // Load the playlist
            playlistLoader.load(this, playlistFilename);

            // ERROR_LOADING is set before the cancel check; a cancelled load with no error returns
            // null and leaves the status at LOADING.
            if (playlistLoader.hasError())
                setStatus(PlaylistStatus.ERROR_LOADING);

            if (playlistLoader.isCancelled() || playlistLoader.hasError())
                return playlist;

            // Example: a file stamped two days ago gives 172,800,000 ms, above the 86,400,000
            // default, so it is STALE.
            final long ageMillisecs = (nowMillisecs - playlistLoader.timestamp);

            // A negative age, from a timestamp later than now, is treated as stale too; a limit of
            // 0 skips this test.
            if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                setStatus(PlaylistStatus.STALE);
                return playlist;
            }

            // Get the loaded playlist
            playlist = playlistLoader.createPlaylist(this);

            // FRESH is recorded only once the playlist object exists.
            setStatus(PlaylistStatus.FRESH);

            AudioService.onPlaylistLoaded(playlist);

        } catch (FileNotFoundException e) {
            // This catch must come before the IOException one because FileNotFoundException is its
            // subclass.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String playlistFilename) {
        // Any missing input is reported as ERROR_SAVING without touching storage.
        if (playlist == null || playlistFilename == null || "".equals(playlistFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
            return;
        }

        // While SAVING, onDestroy leaves the loader running.
        setStatus(PlaylistStatus.SAVING);

        // Save playlist with specified resources
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        // This loader replaces the field, so a later cancel or destroy acts on the save.
        if (playlistLoader == null) {
            return;
        }
        try {
            // SAVED is set and broadcast only after save returns without throwing.
            playlistLoader.save(this, playlistFilename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(playlistFilename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        }
    }

    /**
     * Every status change goes through here so the field and the stored preference stay equal.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusPref(PREF_STATUS, status);
    }

    /**
     * Broadcast playlist loaded
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String playlistFilename) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Set before sending, so receivers calling getCurrentPlaylist get the playlist just
        // loaded.
        setCurrentPlaylist(playlist);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        // Broadcasts the message
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcast that playlist has not been loaded (e.g. not found)
     */
    private void broadcastPlaylistNotLoaded(String playlistFilename) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Set some data
        intent.putExtra(EXTRA_STATUS, status.name());
        // The filename is sent as given, including null.
        intent.putExtra(EXTRA_FILENAME, playlistFilename);

        // Broadcasts the message
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcast playlist expanded
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Set before sending, so the expanded playlist becomes the source for a later SAVE.
        setCurrentPlaylist(playlist);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        // Broadcasts the message
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcast playlist saved
     */
    private void broadcastPlaylistSaved(String playlistFilename) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, playlistFilename);

        // Broadcasts the message
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcast any error with the current status
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The status sent is whatever setStatus recorded last, which tells receivers which
        // operation failed.
        intent.putExtra(EXTRA_STATUS, status.name());
        // Filename and id are optional; EXPAND errors send only the id, and load and save errors
        // only the filename.
        if (playlistFilename != null)
            intent.putExtra(EXTRA_FILENAME, playlistFilename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        // Broadcasts the message
        broadcastManager.sendBroadcast(intent);
    }

    @SuppressWarnings("all")
    private void saveStatusPref(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the caller moves on
                // to the next step or broadcast.
                editor.commit();
            }
        }
    }
}
