/*
 * Runs playlist loading, expansion and saving as queued requests on the IntentService worker
 * thread, one intent at a time, and reports each outcome as a local broadcast. The current
 * playlist lives in a static field shared with callers. Every status change is also committed to a
 * private SharedPreferences file, so the static getStatus, isLoading, isExpanding and isSaving
 * checks work from any ContextWrapper without a service instance. CANCEL is handled in
 * onStartCommand on the main thread, where it flags the loader and expander fields that the worker
 * checks. An expansion starts from the playlist left by an earlier load or expansion, and may save
 * its result.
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

public class Audioplayer_1581288905_d61d5033ff_PlaylistManager extends IntentService  {

    /**
     * Volatile because the worker thread writes it and the main thread reads it in onDestroy;
     * broadcastError sends its name, so it must be set before each error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by a CANCEL in onStartCommand and never cleared, so it stays true for the rest of
     * this service instance and makes later LOAD and EXPAND requests end as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Kept in fields rather than locals so that onStartCommand and onDestroy, on the main thread,
     * can cancel the work the worker thread is doing.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Static, so it outlives each service instance; LOAD and EXPAND replace it before
     * broadcasting, and EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1581288905_d61d5033ff_PlaylistManager() {
        super("Audioplayer_1581288905_d61d5033ff_PlaylistManager");
    }

    /**
     * Builds a LOAD request with a maximum age of 0, which loadPlaylist treats as no age limit; an
     * intent without that extra gets a 24-hour default in onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.ixlerel.dev17601.app165658.Audioplayer_1581288905_d61d5033ff.PlaylistManager.action.LOAD", null, context, Audioplayer_1581288905_d61d5033ff_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, and then sets the matching
     * status. A load the loader reports as failed gives ERROR_LOADING; a cancelled one also
     * returns null but leaves the status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        // Stored in the field before loading starts, so a CANCEL that arrives meanwhile can switch
        // its mode.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long loadTime = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasError()) {
                    // Example: with maxAgeMilliSecs 86400000 and a timestamp 90000000 ms before
                    // loadTime, elapsed is 90000000, which is over the limit, so the result is
                    // STALE and null; a timestamp after loadTime gives a negative elapsed, which
                    // is also STALE.
                    long elapsed = loadTime - loader.timestamp;
                    // A non-positive maximum age accepts a playlist of any age
                    if (maxAgeMilliSecs > 0L && (elapsed < 0L || elapsed > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService learns of the playlist here, before onHandleIntent makes it
                        // current and broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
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
        return playlist;
    }

    /**
     * Writes the playlist to filename and reports SAVED or ERROR_SAVING by status and broadcast; a
     * null playlist, or a null or empty filename, fails at once without creating a loader.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Status is already SAVING when this loader is stored, so onDestroy, which skips
        // cancelling while SAVING, leaves the save running.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            // Status is committed as SAVED before the broadcast, so a receiver that calls
            // getStatus sees SAVED.
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, and onHandleIntent only runs after onCreate,
        // so it is set before any broadcast is sent.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Reads the value saveStatus committed to the same preferences file and key; if nothing is
     * stored, the result is UNKNOWN. saveStatus stores status.name(), so valueOf maps it back,
     * while text that is no constant name would make valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences("com.ixlerel.dev17601.app165658.Audioplayer_1581288905_d61d5033ff.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences == null || !preferences.contains("STATUS")) {
            return playlistStatus;
        }
        return PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving, so during an expansion both
     * checks are true.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * The field feeds the status extra of broadcasts, and the persisted copy feeds the static
     * getStatus readers, so both are updated together.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev17601.app165658.Audioplayer_1581288905_d61d5033ff.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is stored before the caller goes
                // on to broadcast.
                editor.commit();
            }
        }
    }

    /**
     * Returns the prefix shared by the action and broadcast strings, so a caller can build or
     * match them; the extra keys use a different prefix.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev17601.app165658.Audioplayer_1581288905_d61d5033ff.PlaylistManager.";
    }

    /**
     * Either argument may be null and is then left out; receivers tell failures apart by the
     * status extra, which is read from the field at send time.
     */
    private void broadcastError(String playlistFileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev17601.app165658.Audioplayer_1581288905_d61d5033ff.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.STATUS", status.name());
        if (playlistFileName != null) {
            intent.putExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.FILENAME", playlistFileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String playlistFileName) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev17601.app165658.Audioplayer_1581288905_d61d5033ff.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.FILENAME", playlistFileName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL reaches a
     * load or expansion still in progress; the intent is then passed to super, and onHandleIntent
     * does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.ixlerel.dev17601.app165658.Audioplayer_1581288905_d61d5033ff.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.mode = Playlist.PlaylistLoader.LoadMode.CANCEL;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the service to stop, and onDestroy then cancels any running or pending
                // loader or expander.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader is left alone while SAVING so a save in progress is not cut off; only a running
        // or pending load is cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.mode = Playlist.PlaylistLoader.LoadMode.CANCEL;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if ("com.ixlerel.dev17601.app165658.Audioplayer_1581288905_d61d5033ff.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is committed first, so isLoading is true for the whole request,
                // including its failure paths.
                setStatus(PlaylistStatus.LOADING);

                String playlistFileName = intent.getStringExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.FILENAME");
                // Without this extra the age limit is 86400000 ms, which is 24 hours.
                long maxAgeMilliSecs = intent.getLongExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (playlistFileName == null || "".equals(playlistFileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(playlistFileName, null);
                } else {
                    Playlist playlist = loadPlaylist(playlistFileName, maxAgeMilliSecs);

                    // Cancellation is checked before the result, so even a playlist that loaded
                    // before the cancel arrived is reported as CANCELLED_LOADING and is not made
                    // current.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(playlistFileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.ixlerel.dev17601.app165658.Audioplayer_1581288905_d61d5033ff.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory("android.intent.category.DEFAULT");

                            // Made current before the broadcast, so a receiver that calls
                            // getCurrentPlaylist gets this playlist.
                            setCurrentPlaylist(playlist);

                            loadedIntent.putExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.FILENAME", playlistFileName);
                            loadedIntent.putExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                    } else {
                        // The status sent is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.ixlerel.dev17601.app165658.Audioplayer_1581288905_d61d5033ff.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        notLoadedIntent.putExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.FILENAME", playlistFileName);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                }
            } else if ("com.ixlerel.dev17601.app165658.Audioplayer_1581288905_d61d5033ff.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND builds a new playlist from the current one plus four string-array
                // resources whose ids arrive as extras, each defaulting to 0.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    String playlistId = sourcePlaylist.id;
                    int fileNamesArrayId = intent.getIntExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesArrayId = intent.getIntExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsArrayId = intent.getIntExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesArrayId = intent.getIntExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.FILENAME");
                    // Saving is requested only when the flag is set and the file name is not
                    // empty; a null name with the flag set still reaches savePlaylist, which then
                    // reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist = null;
                    // A CANCEL that arrived earlier ends the request before any resources are
                    // read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field so that a CANCEL during addTracks can reach it.
                            expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);

                            Playlist.PlaylistExpander playlistExpander = expander;
                            if (playlistExpander != null) {
                                String[] fileNames = resources.getStringArray(fileNamesArrayId);
                                String[] titles = resources.getStringArray(titlesArrayId);
                                String[] descriptions = resources.getStringArray(descriptionsArrayId);
                                String[] trackTypes = resources.getStringArray(trackTypesArrayId);

                                // Id and name go to the constructor, and subtitle, description and
                                // image URL are copied here, so the source's metadata carries
                                // over.
                                playlistExpander.subtitle = sourcePlaylist.subtitle;

                                playlistExpander.description = sourcePlaylist.description;
                                playlistExpander.imageUrl = sourcePlaylist.imageUrl;

                                expandedPlaylist = playlistExpander.addTracks(this, fileNames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A null expander means resources were null and nothing was built, which leads
                    // to ERROR_EXPANDING.
                    if (expander == null || !expander.isCancelled()) {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is told first; only then does the playlist become
                            // current and PLAYLIST_EXPANDED get sent.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction("com.ixlerel.dev17601.app165658.Audioplayer_1581288905_d61d5033ff.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                expandedIntent.addCategory("android.intent.category.DEFAULT");
                                setCurrentPlaylist(expandedPlaylist);
                                expandedIntent.putExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                                broadcastManager.sendBroadcast(expandedIntent);
                            }
                            // Saving follows the broadcast, so the status moves from EXPANDED to
                            // SAVING and then to SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, fileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Nothing has been loaded or expanded yet, so there is no source and no id to
                    // report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.ixlerel.dev17601.app165658.Audioplayer_1581288905_d61d5033ff.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever playlist is current to the file named in the extra;
                // savePlaylist sets SAVING again and handles a null playlist or name.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.ixlerel.dev17601.app165658.Audioplayer_1581288905_d61d5033ff.PlaylistManager.action.CANCEL".equals(action)) {
                // Done in onStartCommand
            }
        }
    }
}
