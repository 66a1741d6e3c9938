package com.ixlerel.dev17601.app165658;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of the playlist a screen hands over with MediaPlayer: "file" tracks from the
 * assets in the playlist's folder, "url" and "stream" tracks from their downloaded copy in the
 * audio cache, else from their http URI. It is driven by the actions its getters name and reports
 * through local broadcasts. Positions and durations are in seconds.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /** What the player is doing; broadcast by name in STATE_CHANGED. */
    public enum State {
        Stopped,
        Preparing,
        Playing,
        Paused
    }

    private static final String ACTION_PLAY = "com.ixlerel.dev17601.app165658.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.ixlerel.dev17601.app165658.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.ixlerel.dev17601.app165658.audio.action.STOP";
    private static final String ACTION_PREVIOUS = "com.ixlerel.dev17601.app165658.audio.action.PREVIOUS";
    private static final String ACTION_NEXT = "com.ixlerel.dev17601.app165658.audio.action.NEXT";

    static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev17601.app165658.extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev17601.app165658.extra.PLAYER_TYPE";
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev17601.app165658.extra.PLAYLIST_ID";
    static final String EXTRA_TITLE = "com.ixlerel.dev17601.app165658.extra.TITLE";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.ixlerel.dev17601.app165658.extra.PLAYLIST_LOAD_INTENT";
    static final String EXTRA_STATE = "com.ixlerel.dev17601.app165658.extra.STATE";
    static final String EXTRA_SEEK_POSITION = "com.ixlerel.dev17601.app165658.extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.ixlerel.dev17601.app165658.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev17601.app165658.extra.ERROR_MESSAGE";

    static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev17601.app165658.broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev17601.app165658.broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev17601.app165658.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev17601.app165658.broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = "com.ixlerel.dev17601.app165658.broadcast.ERROR";

    /** The running service, which the PlaylistManagers' notices act on; null when none runs. */
    private static AudioService instance;

    /** Position in seconds the next prepared track starts at; seekTo sets it before preparation. */
    public int pendingSeek;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocalBroadcastManager broadcaster;
    private MediaPlayer player;
    private State state = State.Stopped;
    private Playlist playlist;
    private AudioItem currentItem;
    private Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
    private int playerType;

    /**
     * A PLAY for a playlist the service does not hold waits for that playlist's load: while set,
     * onPlaylistLoaded plays the waiting track. Screens clear it when they hand over their list.
     */
    private boolean autoResume;
    private String pendingPlaylistId;
    private int pendingTrackIndex;
    private String pendingTitle;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
        instance = this;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        switch (intent.getAction()) {
            case ACTION_PLAY:
                handlePlay(intent);
                break;
            case ACTION_PAUSE:
                pause();
                break;
            case ACTION_STOP:
                stop();
                break;
            case ACTION_PREVIOUS:
                if (playlist != null) {
                    startTrack(playlist.previous());
                }
                break;
            case ACTION_NEXT:
                if (playlist != null) {
                    startTrack(playlist.next(Playlist.ChangeReason.MANUAL));
                }
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * Plays TRACK_INDEX (default: the current track). With a PLAYLIST_ID the service does not
     * hold, the track waits and PLAYLIST_LOAD_INTENT is sent to have that playlist loaded.
     */
    private void handlePlay(Intent intent) {
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
        String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
            pendingPlaylistId = playlistId;
            pendingTrackIndex = index;
            pendingTitle = title;
            autoResume = true;
            PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
            if (loadIntent != null) {
                try {
                    loadIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    autoResume = false;
                    broadcastError(e.toString());
                }
            }
            return;
        }
        play(findTrack(playlist, index, title));
    }

    /**
     * The index of the track titled title: index itself when that track has the title (or no
     * title is given), else the first track with it, else index.
     */
    private static int findTrack(Playlist list, int index, String title) {
        if (list == null || title == null) {
            return index;
        }
        AudioItem item = list.get(index);
        if (item != null && title.equals(item.title)) {
            return index;
        }
        for (int i = 0; i < list.size(); i++) {
            if (title.equals(list.get(i).title)) {
                return i;
            }
        }
        return index;
    }

    /**
     * Makes track index current and plays it; the track already loaded in the player goes on
     * (from a pause) instead of starting over.
     */
    private void play(int index) {
        if (playlist == null || !playlist.isValidIndex(index)) {
            broadcastError(getString(R.string.error_could_not_get_selected_item));
            return;
        }
        playlist.setCurrentIndex(index);
        AudioItem item = playlist.get(index);
        if (item.isSameTrack(currentItem) && isPrepared()) {
            if (state == State.Paused) {
                player.start();
                setState(State.Playing);
            }
            return;
        }
        startTrack(item);
    }

    /** Loads item into a new player and prepares it; onPrepared starts it. */
    private void startTrack(AudioItem item) {
        if (item == null) {
            return;
        }
        releasePlayer();
        currentItem = item;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        send(new Intent(BROADCAST_TRACK_CHANGED));
        send(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
        setState(State.Preparing);
        try {
            if (item.isAsset()) {
                String path = TextUtils.isEmpty(playlist.folder) ? item.uri : playlist.folder + "/" + item.uri;
                AssetFileDescriptor afd = getAssets().openFd(path);
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
            } else {
                AudioCacheMap cache = AudioCacheService.getCacheMap("audio_cache.dat");
                String cached = cache != null && cache.getItem(item.uri).pinned ? cache.getFilePath(item.uri) : "";
                player.setDataSource(new File(cached).exists() ? cached : item.uri);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        if (pendingSeek > 0) {
            mp.seekTo(pendingSeek * 1000);
            pendingSeek = 0;
        }
        mp.start();
        setState(State.Playing);
    }

    /** A track's end: the playlist's next track as the repeat mode says, or stop after the last. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        AudioItem next = playlist != null ? playlist.next(Playlist.ChangeReason.COMPLETED) : null;
        if (next != null) {
            startTrack(next);
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == player) {
            fail();
        }
        return true;
    }

    /** The current track cannot be played: reported with ERROR, then the player stops. */
    private void fail() {
        broadcastError(getString(R.string.audio_error_playing, getNowPlayingText()));
        stop();
    }

    private void pause() {
        if (state == State.Playing) {
            player.pause();
            setState(State.Paused);
        }
    }

    private void stop() {
        releasePlayer();
        pendingSeek = 0;
        setState(State.Stopped);
        stopSelf();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(State newState) {
        state = newState;
        send(new Intent(BROADCAST_STATE_CHANGED)
                .putExtra(EXTRA_STATE, newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    private void broadcastError(String message) {
        send(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
    }

    private void send(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcaster.sendBroadcast(intent);
    }

    /** Seeks the playing track; before it is prepared, the position is kept in pendingSeek. */
    public void seekTo(int seconds) {
        if (isPrepared()) {
            player.seekTo(seconds * 1000);
            send(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, seconds));
        } else {
            pendingSeek = seconds;
        }
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public State getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == State.Playing;
    }

    public boolean isPaused() {
        return state == State.Paused;
    }

    public boolean isStopped() {
        return state == State.Stopped;
    }

    /** A track is loaded in the player: playing or paused. */
    public boolean isPrepared() {
        return state == State.Playing || state == State.Paused;
    }

    /** The current track comes over the network. */
    public boolean isStreaming() {
        return currentItem != null && !currentItem.isAsset();
    }

    /** Position in the current track in seconds; -1 when no track is prepared. */
    public int getPosition() {
        return isPrepared() ? player.getCurrentPosition() / 1000 : -1;
    }

    /** Length of the current track in seconds; -1 when unknown (not prepared, live stream). */
    public int getDuration() {
        int millis = isPrepared() ? player.getDuration() : -1;
        return millis < 0 ? -1 : millis / 1000;
    }

    /** The current track's title, its uri when it has none, or "" without a track. */
    public String getNowPlayingText() {
        if (currentItem == null) {
            return "";
        }
        return TextUtils.isEmpty(currentItem.title) ? currentItem.uri : currentItem.title;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : repeatMode;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        repeatMode = mode;
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    /**
     * A PlaylistManager loaded a playlist (on its own thread). A PLAY waiting for it plays now.
     * A running service that holds the playlist with that id takes the loaded version, keeping
     * its current track and modes, so screens that connect later get the fresh list.
     */
    public static void onPlaylistLoaded(final Playlist loaded) {
        final AudioService service = instance;
        if (service == null || loaded == null) {
            return;
        }
        service.handler.post(new Runnable() {
            @Override
            public void run() {
                if (service.autoResume && loaded.id != null && loaded.id.equals(service.pendingPlaylistId)) {
                    service.autoResume = false;
                    service.playlist = loaded;
                    service.play(findTrack(loaded, service.pendingTrackIndex, service.pendingTitle));
                } else if (loaded.isSamePlaylist(service.playlist)) {
                    int index = loaded.indexOf(service.currentItem);
                    if (index != -1) {
                        loaded.setCurrentIndex(index);
                    }
                    loaded.repeatMode = service.playlist.repeatMode;
                    loaded.shuffleMode = service.playlist.shuffleMode;
                    service.playlist = loaded;
                }
            }
        });
    }

    /**
     * A PlaylistManager expanded a new version of a playlist (on its own thread): the service
     * takes it as it takes a loaded one, so playback goes on through the expanded tracks.
     */
    public static void onPlaylistExpanded(final Playlist expanded) {
        onPlaylistLoaded(expanded);
    }
}
