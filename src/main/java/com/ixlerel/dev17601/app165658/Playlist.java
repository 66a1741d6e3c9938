package com.ixlerel.dev17601.app165658;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The tracks of one audio screen, the current track and the play modes. Playlists are made by
 * {@link PlaylistExpander} (from resource arrays) or {@link PlaylistLoader} (from a saved file).
 */
public class Playlist {

    /** What happens when a track ends. */
    public enum RepeatMode {
        OFF,
        ONE_TRACK,
        ALL_TRACKS
    }

    /** The play order: as listed, or the shuffled order made by {@link #shuffle()}. */
    public enum ShuffleMode {
        SEQUENTIAL,
        SHUFFLE
    }

    /** Why the current track changes: a user's step, or the natural end of the track. */
    public enum ChangeReason {
        MANUAL,
        COMPLETED
    }

    /** How a playlist was made: AUTOMATIC is by the screen itself, without a user's request. */
    public enum LoadType {
        AUTOMATIC
    }

    /** Type string of an entry that is itself a playlist file. */
    private static final String TYPE_PLAYLIST = AudioItem.Type.PLAYLIST.value;

    /**
     * Entries read from playlist files, by asset path or URL, so one file is read once until
     * {@link #clearCache()}. Each entry is {uri, title, type string}.
     */
    private static final Map<String, List<String[]>> playlistFileCache = new HashMap<>();

    private static final Random random = new Random();

    /** Equal ids mean the same playlist, whatever its tracks. */
    public final String id;
    public final String name;
    /** Asset folder of the "file" tracks: the part of the name before "/". */
    public final String folder;
    public String ownerClassName;
    public LoadType loadType = LoadType.AUTOMATIC;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    /** The player's state for this playlist, as last told by the screen. */
    public AudioService.State playerState = AudioService.State.Stopped;
    /** Playback position in the current track, in milliseconds. */
    public int trackPosition;
    public String description;
    public String type;
    public String author;
    public String subtitle;
    public String imageUrl;
    /** The track type string of the playlist's entries, when they all have one. */
    public String trackType;
    public int flags;

    private final List<AudioItem> tracks;
    private int currentIndex = -1;
    /** Shuffled play order (track indexes), made by shuffle(); used in SHUFFLE mode. */
    private int[] order;

    private Playlist(String id, String name, List<AudioItem> tracks) {
        this.id = id;
        this.name = name;
        this.folder = folderOf(name);
        this.tracks = new ArrayList<>(tracks);
    }

    private static String folderOf(String name) {
        if (name == null) {
            return null;
        }
        int slash = name.indexOf('/');
        return slash >= 0 ? name.substring(0, slash) : "";
    }

    /** Number of tracks. */
    public int size() {
        return tracks.size();
    }

    /** The track at index i, or null when i is not a valid index. */
    public AudioItem get(int i) {
        return isValidIndex(i) ? tracks.get(i) : null;
    }

    /** The uri of the track at index i, or null when i is not a valid index. */
    public String getUri(int i) {
        AudioItem item = get(i);
        return item != null ? item.uri : null;
    }

    public boolean isValidIndex(int i) {
        return i >= 0 && i < tracks.size();
    }

    /** Index of the current track, -1 when there is none. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /** The current track, or null when there is none. */
    public AudioItem getCurrent() {
        return get(currentIndex);
    }

    public boolean isCurrent(int i) {
        return i == currentIndex && isValidIndex(i);
    }

    /** Index of the first track that is the same track as item, or -1. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).isSameTrack(item)) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the first track with this uri, or -1. */
    public int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            if (TextUtils.equals(tracks.get(i).uri, uri)) {
                return i;
            }
        }
        return -1;
    }

    /** Same id. */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && TextUtils.equals(id, other.id);
    }

    /** Same tracks in the same listed order. */
    public boolean hasSameTracks(Playlist other) {
        if (other == null || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < tracks.size(); i++) {
            if (!AudioItem.areSame(tracks.get(i), other.tracks.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Same play order: both sequential, or both shuffled the same way. */
    public boolean hasSameOrder(Playlist other) {
        return other != null && Arrays.equals(activeOrder(), other.activeOrder());
    }

    private int[] activeOrder() {
        return shuffleMode == ShuffleMode.SHUFFLE ? order : null;
    }

    /**
     * Makes a new shuffled play order of all tracks. The current track comes first, so every other
     * track plays once after it.
     */
    public void shuffle() {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            indexes.add(i);
        }
        Collections.shuffle(indexes, random);
        if (isValidIndex(currentIndex)) {
            indexes.remove(Integer.valueOf(currentIndex));
            indexes.add(0, currentIndex);
        }
        order = new int[indexes.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = indexes.get(i);
        }
    }

    /** The track indexes in play order; in SHUFFLE mode a shuffled order is made when missing. */
    private int[] playOrder() {
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            if (order == null || order.length != tracks.size()) {
                shuffle();
            }
            return order;
        }
        int[] sequential = new int[tracks.size()];
        for (int i = 0; i < sequential.length; i++) {
            sequential[i] = i;
        }
        return sequential;
    }

    private static int positionOf(int index, int[] playOrder) {
        for (int p = 0; p < playOrder.length; p++) {
            if (playOrder[p] == index) {
                return p;
            }
        }
        return -1;
    }

    /**
     * Steps to the next track in play order and returns it (the new current track).
     * With COMPLETED (the current track ended): ONE_TRACK returns the same track again, ALL_TRACKS
     * wraps from the last track to the first, OFF returns null after the last track and leaves the
     * current index alone. A MANUAL step always moves on and wraps after the last track.
     * Returns null for an empty playlist.
     */
    public AudioItem next(ChangeReason reason) {
        if (tracks.isEmpty()) {
            return null;
        }
        if (reason == ChangeReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return getCurrent();
        }
        int[] playOrder = playOrder();
        int position = positionOf(currentIndex, playOrder) + 1;
        if (position >= playOrder.length) {
            if (reason == ChangeReason.COMPLETED && repeatMode == RepeatMode.OFF) {
                return null;
            }
            position = 0;
        }
        currentIndex = playOrder[position];
        return getCurrent();
    }

    /**
     * Steps to the previous track in play order and returns it; before the first track it wraps to
     * the last. Returns null for an empty playlist.
     */
    public AudioItem previous() {
        if (tracks.isEmpty()) {
            return null;
        }
        int[] playOrder = playOrder();
        int position = positionOf(currentIndex, playOrder) - 1;
        if (position < 0) {
            position = playOrder.length - 1;
        }
        currentIndex = playOrder[position];
        return getCurrent();
    }

    /** Forgets the entries read from playlist files, so the next expansion reads them again. */
    public static void clearCache() {
        synchronized (playlistFileCache) {
            playlistFileCache.clear();
        }
    }

    /** True when an entry of the arrays is itself a playlist file (type "playlist"). */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesResId);
        String[] files = res.getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TYPE_PLAYLIST.equals(types[i]) && !TextUtils.isEmpty(files[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a playlist from parallel arrays of files, titles, descriptions and track types. An
     * entry of type "playlist" is replaced by the entries of that M3U file: an asset in the
     * playlist's folder, or an http(s) URL. "#EXTINF:-1,Title" lines give the titles. Runs on the
     * caller's thread; {@link #cancel()} may come from another thread.
     */
    public static class PlaylistExpander {
        private enum State {
            PENDING,
            RUNNING,
            FINISHED
        }

        public String id;
        public String name;
        public String ownerClassName;
        public LoadType loadType = LoadType.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        /** Current track of the built playlist; when not valid there, the first track. */
        public int currentIndex = -1;
        public int trackPosition;
        public String description;
        public String type;
        public String author;
        public String subtitle;
        public String imageUrl;
        public String trackType;
        public int flags;

        private final List<AudioItem> tracks = new ArrayList<>();
        private volatile State state = State.PENDING;
        private volatile boolean cancelled;
        /** A playlist file could not be read: build() then gives no playlist. */
        private boolean failed;

        /** A new playlist owned by the given screen; its id is its name unless id is set. */
        public PlaylistExpander(Context context) {
            ownerClassName = context.getClass().getName();
        }

        /** A new version of the playlist with this id and name. */
        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /** Adds the entries of the given string-array resources; see the class comment. */
        public PlaylistExpander addTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
            Resources res = context.getResources();
            return addTracks(context, res.getStringArray(filesId), res.getStringArray(titlesId),
                    res.getStringArray(descriptionsId), res.getStringArray(typesId));
        }

        /**
         * Adds the entries of the arrays, expanding playlist files (read through the context's
         * assets or over HTTP). Stops early when cancelled.
         */
        public PlaylistExpander addTracks(Context context, String[] files, String[] titles, String[] descriptions, String[] types) {
            state = State.RUNNING;
            String folder = folderOf(name);
            for (int i = 0; i < files.length && !cancelled; i++) {
                AudioItem.Type entryType = AudioItem.Type.fromString(types[i]);
                if (entryType == AudioItem.Type.PLAYLIST) {
                    try {
                        for (String[] entry : readPlaylistFile(context, folder, files[i])) {
                            tracks.add(new AudioItem(entry[0], entry[1], "", AudioItem.Type.fromString(entry[2])));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        failed = true;
                    }
                } else {
                    tracks.add(new AudioItem(files[i], titles[i], descriptions[i], entryType));
                }
            }
            state = State.FINISHED;
            return this;
        }

        /** The playlist made so far, or null when a playlist file could not be read. */
        public Playlist build() {
            if (failed) {
                return null;
            }
            Playlist playlist = new Playlist(id != null ? id : name, name, tracks);
            playlist.ownerClassName = ownerClassName;
            playlist.loadType = loadType;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            playlist.trackPosition = trackPosition;
            playlist.description = description;
            playlist.type = type;
            playlist.author = author;
            playlist.subtitle = subtitle;
            playlist.imageUrl = imageUrl;
            playlist.trackType = trackType;
            playlist.flags = flags;
            playlist.currentIndex = playlist.isValidIndex(currentIndex) ? currentIndex : (tracks.isEmpty() ? -1 : 0);
            return playlist;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /** No tracks added yet. */
        public boolean isPending() {
            return state == State.PENDING;
        }

        /** Adding tracks now. */
        public boolean isRunning() {
            return state == State.RUNNING;
        }

        /**
         * Entries {uri, title, type string} of a playlist file. A relative entry of an asset file
         * stays an asset ("file") relative to the folder; entries of a remote file and http(s)
         * entries are remote files ("url").
         */
        private List<String[]> readPlaylistFile(Context context, String folder, String file) throws IOException {
            boolean remote = file.startsWith("http://") || file.startsWith("https://");
            String key = remote || TextUtils.isEmpty(folder) ? file : folder + "/" + file;
            synchronized (playlistFileCache) {
                List<String[]> cached = playlistFileCache.get(key);
                if (cached != null) {
                    return cached;
                }
            }
            List<String[]> entries = new ArrayList<>();
            InputStream in;
            HttpURLConnection connection = null;
            if (remote) {
                connection = (HttpURLConnection) new URL(file).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + file);
                }
                in = connection.getInputStream();
            } else {
                in = context.getAssets().open(key);
            }
            int slash = file.lastIndexOf('/');
            String assetDir = slash >= 0 ? file.substring(0, slash + 1) : "";
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
                String title = null;
                String line;
                while ((line = reader.readLine()) != null && !cancelled) {
                    line = line.trim();
                    if (line.startsWith("#EXTINF:")) {
                        int comma = line.indexOf(',');
                        title = comma >= 0 ? line.substring(comma + 1).trim() : null;
                    } else if (!line.isEmpty() && !line.startsWith("#")) {
                        boolean web = line.startsWith("http://") || line.startsWith("https://");
                        String uri;
                        if (web) {
                            uri = line;
                        } else if (remote) {
                            uri = new URL(new URL(file), line).toString();
                        } else {
                            uri = assetDir + line;
                        }
                        if (TextUtils.isEmpty(title)) {
                            title = uri.substring(uri.lastIndexOf('/') + 1);
                        }
                        String entryType = (web || remote ? AudioItem.Type.URL : AudioItem.Type.FILE).value;
                        entries.add(new String[] { uri, title, entryType });
                        title = null;
                    }
                }
            } finally {
                in.close();
                if (connection != null) {
                    connection.disconnect();
                }
            }
            if (!cancelled) {
                synchronized (playlistFileCache) {
                    playlistFileCache.put(key, entries);
                }
            }
            return entries;
        }
    }

    /**
     * Saves a playlist as JSON with a timestamp in the app's files, and loads it back. The
     * managers may set {@link #mode} to CANCEL from another thread to stop a load.
     */
    public static class PlaylistLoader {
        public enum LoadMode {
            NORMAL,
            CANCEL
        }

        private enum State {
            PENDING,
            RUNNING,
            FINISHED,
            ERROR
        }

        public volatile LoadMode mode = LoadMode.NORMAL;
        /** When the file was saved (System.currentTimeMillis()); set by save and load. */
        public long timestamp;

        private volatile State state = State.PENDING;
        private Playlist playlist;
        private JSONObject loaded;
        private String[] files;
        private String[] titles;
        private String[] descriptions;
        private String[] types;

        /** A loader for {@link #load}. */
        public PlaylistLoader() {
        }

        /** A loader that saves this playlist. */
        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Writes the playlist and the current time to the app's file of that name. */
        public void save(Context context, String filename) throws IOException {
            state = State.RUNNING;
            try {
                timestamp = System.currentTimeMillis();
                JSONObject json = new JSONObject();
                json.put("timestamp", timestamp);
                json.put("id", playlist.id);
                json.put("name", playlist.name);
                json.put("ownerClassName", playlist.ownerClassName);
                json.put("loadType", playlist.loadType.name());
                json.put("repeatMode", playlist.repeatMode.name());
                json.put("shuffleMode", playlist.shuffleMode.name());
                json.put("currentIndex", playlist.currentIndex);
                json.put("trackPosition", playlist.trackPosition);
                json.put("description", playlist.description);
                json.put("type", playlist.type);
                json.put("author", playlist.author);
                json.put("subtitle", playlist.subtitle);
                json.put("imageUrl", playlist.imageUrl);
                json.put("trackType", playlist.trackType);
                json.put("flags", playlist.flags);
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.tracks) {
                    JSONObject track = new JSONObject();
                    track.put("uri", item.uri);
                    track.put("title", item.title);
                    track.put("description", item.description);
                    track.put("type", item.type.value);
                    tracks.put(track);
                }
                json.put("tracks", tracks);
                OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    out.write(json.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                state = State.FINISHED;
            } catch (JSONException e) {
                state = State.ERROR;
                throw new IOException(e);
            } catch (IOException e) {
                state = State.ERROR;
                throw e;
            }
        }

        /**
         * Reads the app's file of that name. Throws FileNotFoundException when there is none and
         * IOException when it is not a saved playlist. Returns early, cancelled, when mode is
         * CANCEL.
         */
        public void load(Context context, String filename) throws IOException {
            state = State.RUNNING;
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                InputStream in = context.openFileInput(filename);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (isCancelled()) {
                            state = State.FINISHED;
                            return;
                        }
                        bytes.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                JSONArray tracks = json.getJSONArray("tracks");
                int count = tracks.length();
                files = new String[count];
                titles = new String[count];
                descriptions = new String[count];
                types = new String[count];
                for (int i = 0; i < count && !isCancelled(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    files[i] = track.getString("uri");
                    titles[i] = track.optString("title");
                    descriptions[i] = track.optString("description");
                    types[i] = AudioItem.Type.fromString(track.getString("type")).value;
                }
                timestamp = json.getLong("timestamp");
                loaded = json;
                state = State.FINISHED;
            } catch (FileNotFoundException e) {
                state = State.ERROR;
                throw e;
            } catch (JSONException | IllegalArgumentException e) {
                state = State.ERROR;
                throw new IOException("Not a saved playlist: " + filename, e);
            } catch (IOException e) {
                state = State.ERROR;
                throw e;
            }
        }

        /** The playlist read by load. */
        public Playlist createPlaylist(Context context) {
            JSONObject json = loaded;
            PlaylistExpander expander = new PlaylistExpander(optNullable(json, "id"), optNullable(json, "name"));
            expander.ownerClassName = optNullable(json, "ownerClassName");
            expander.loadType = LoadType.valueOf(json.optString("loadType", LoadType.AUTOMATIC.name()));
            expander.repeatMode = RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name()));
            expander.shuffleMode = ShuffleMode.valueOf(json.optString("shuffleMode", ShuffleMode.SEQUENTIAL.name()));
            expander.currentIndex = json.optInt("currentIndex", -1);
            expander.trackPosition = json.optInt("trackPosition");
            expander.description = optNullable(json, "description");
            expander.type = optNullable(json, "type");
            expander.author = optNullable(json, "author");
            expander.subtitle = optNullable(json, "subtitle");
            expander.imageUrl = optNullable(json, "imageUrl");
            expander.trackType = optNullable(json, "trackType");
            expander.flags = json.optInt("flags");
            return expander.addTracks(context, files, titles, descriptions, types).build();
        }

        private static String optNullable(JSONObject json, String key) {
            return json.isNull(key) ? null : json.optString(key);
        }

        public boolean isCancelled() {
            return mode == LoadMode.CANCEL;
        }

        /** The last load or save failed. */
        public boolean hasError() {
            return state == State.ERROR;
        }

        /** Neither loading nor saving has started. */
        public boolean isPending() {
            return state == State.PENDING;
        }

        /** Loading or saving now. */
        public boolean isRunning() {
            return state == State.RUNNING;
        }
    }
}
