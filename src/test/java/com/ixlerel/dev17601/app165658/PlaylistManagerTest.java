/*
 * Drives PlaylistManager services by calling onHandleIntent directly, with action names and extras
 * built from string prefixes. Local broadcasts are recorded by a receiver registered for each
 * prefix. broadcasts() idles the main looper so the queued broadcasts are delivered, turns each
 * into its last action segment plus any STATUS extra, and clears the record, so each assertion
 * sees only what the preceding call sent. State shared across calls sits in statics: each manager
 * class holds a current playlist, and Playlist holds a cache that is cleared before every test.
 * Playlist files are written with chosen timestamps to test the staleness rule.
 */
package com.ixlerel.dev17601.app165658;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The PlaylistManagers driven as services: LOAD, EXPAND, SAVE and CANCEL and their broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Every extra key is this prefix followed by a name such as FILENAME or STATUS.
     */
    private static final String EXTRA = "com.ixlerel.dev17601.app165658.PlaylistManager.extra.";
    /**
     * The screen manager's actions are this prefix plus "action.NAME", and its broadcasts are this
     * prefix plus "broadcast.NAME".
     */
    private static final String SCREEN = "com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.";
    private static final String FILE = "Audioplayer_1581290294_89e70dc822_playlist.json";
    /**
     * Milliseconds in 24 hours: 24 * 60 * 60 * 1000.
     */
    private static final long DAY = 86400000L;

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Intent> received = new ArrayList<>();
    private Audioplayer_1581290294_89e70dc822_PlaylistManager manager;
    private AudioService service;

    @Before
    public void setUp() {
        // The cache is static, so playlists cached by an earlier test would otherwise carry over.
        Playlist.clearCache();
        manager = Robolectric.buildService(Audioplayer_1581290294_89e70dc822_PlaylistManager.class).create().get();
        // The receiver has to be registered before any intent is handled, because
        // LocalBroadcastManager only delivers to receivers that are already registered.
        listen(SCREEN);
        service = Robolectric.buildService(AudioService.class).create().get();
    }

    private void listen(String prefix) {
        IntentFilter filter = new IntentFilter();
        // Only these five broadcast names are recorded; any other action passes unseen.
        for (String name : new String[] { "ERROR", "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED" }) {
            filter.addAction(prefix + "broadcast." + name);
        }
        // An intent category matches only if the filter lists it, so broadcasts carrying the
        // default category would be rejected without this line.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    /** The broadcasts since the last call, as "NAME" or "NAME STATUS". */
    private List<String> broadcasts() {
        // LocalBroadcastManager posts its deliveries to the main looper, so nothing reaches
        // received until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (Intent intent : received) {
            String action = intent.getAction();
            String status = intent.getStringExtra(EXTRA + "STATUS");
            // For example, action "...broadcast.PLAYLIST_NOT_LOADED" with STATUS "STALE" becomes
            // "PLAYLIST_NOT_LOADED STALE".
            names.add(action.substring(action.lastIndexOf('.') + 1) + (status != null ? " " + status : ""));
        }
        received.clear();
        return names;
    }

    private static Intent intent(String prefix, String action, String filename) {
        // The FILENAME extra may be null, which the missing-input test relies on.
        return new Intent(prefix + "action." + action).putExtra(EXTRA + "FILENAME", filename);
    }

    /**
     * The screen's four resource arrays supply the tracks, and SAVE_AFTER_EXPANDING makes a
     * PLAYLIST_SAVED broadcast follow PLAYLIST_EXPANDED.
     */
    private static Intent expand(String prefix, String filename) {
        return intent(prefix, "EXPAND", filename)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1581290294_89e70dc822_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1581290294_89e70dc822_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1581290294_89e70dc822_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1581290294_89e70dc822_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    /** What the screen hands the manager before EXPAND: a playlist with its name and no tracks. */
    private Playlist screenPlaylist() {
        // Only the name is set, so the playlist has no tracks until EXPAND fills it.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(context);
        expander.name = "Audioplayer_1581290294_89e70dc822/playlist_3";
        return expander.build();
    }

    private static List<String> uris(Playlist playlist) {
        List<String> uris = new ArrayList<>();
        for (int i = 0; i < playlist.size(); i++) {
            uris.add(playlist.getUri(i));
        }
        return uris;
    }

    private void writeFile(String filename, String text) throws Exception {
        // MODE_PRIVATE writes into the app's own files directory, under the name the LOAD intent
        // carries.
        try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private void writePlaylist(long timestamp) throws Exception {
        // A one-track playlist whose timestamp alone decides whether it is stale.
        writeFile(FILE, "{\"timestamp\":" + timestamp + ",\"id\":\"saved\",\"name\":\"f/saved\",\"tracks\":"
                + "[{\"uri\":\"a.wav\",\"title\":\"A\",\"description\":\"\",\"type\":\"file\"}]}");
    }

    @Test
    public void expandReplacesThePlaylistEntrySavesAndTheNextLoadReadsTheSameTracks() {
        // Both the manager's static playlist and the audio service are given the screen's playlist
        // before EXPAND, so the service can take the expanded tracks.
        Audioplayer_1581290294_89e70dc822_PlaylistManager.setCurrentPlaylist(screenPlaylist());
        service.setPlaylist(screenPlaylist());
        manager.onHandleIntent(expand(SCREEN, FILE));
        assertEquals(asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts());
        // the audio service plays the expanded tracks
        assertEquals(6, service.getPlaylist().size());
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1581290294_89e70dc822_PlaylistManager.readStatus(manager));
        Playlist expanded = Audioplayer_1581290294_89e70dc822_PlaylistManager.getCurrentPlaylist();
        assertEquals(asList("tone_a.wav", "tone_b.wav", "tone_c.wav", "tone_d.wav",
                "http://localhost:8765/remote_tone.wav", "http://localhost:8766/stream"), uris(expanded));
        assertEquals("Audioplayer_1581290294_89e70dc822", expanded.folder);

        // Clearing the static playlist means the LOAD result can only come from the file that
        // EXPAND saved.
        Audioplayer_1581290294_89e70dc822_PlaylistManager.setCurrentPlaylist(null);
        manager.onHandleIntent(intent(SCREEN, "LOAD", FILE));
        assertEquals(asList("PLAYLIST_LOADED"), broadcasts());
        // A playlist read from the file reports FRESH, while one just expanded and saved reports
        // SAVED.
        assertEquals(PlaylistStatus.FRESH, Audioplayer_1581290294_89e70dc822_PlaylistManager.readStatus(manager));
        Playlist loaded = Audioplayer_1581290294_89e70dc822_PlaylistManager.getCurrentPlaylist();
        assertTrue(loaded.isSamePlaylist(expanded) && loaded.hasSameTracks(expanded));
        assertTrue(loaded.get(5).type.isLiveStream());
    }

    @Test
    public void aFileOlderThanADayOrFromTheFutureIsStaleUnlessTheAgeIsUnlimited() throws Exception {
        // Two days old is past the one-day limit, so a plain LOAD reports STALE.
        writePlaylist(System.currentTimeMillis() - 2 * DAY);
        manager.onHandleIntent(intent(SCREEN, "LOAD", FILE));
        assertEquals(asList("PLAYLIST_NOT_LOADED STALE"), broadcasts());
        // The intent built by createLoadIntent loads the same two-day-old file.
        manager.onHandleIntent(Audioplayer_1581290294_89e70dc822_PlaylistManager.createLoadIntent(context, FILE));
        assertEquals(asList("PLAYLIST_LOADED"), broadcasts());
        assertEquals(asList("a.wav"), uris(Audioplayer_1581290294_89e70dc822_PlaylistManager.getCurrentPlaylist()));

        // DAY / 24 is one hour, so this timestamp lies one hour in the future and is also stale.
        writePlaylist(System.currentTimeMillis() + DAY / 24);
        manager.onHandleIntent(intent(SCREEN, "LOAD", FILE));
        assertEquals(asList("PLAYLIST_NOT_LOADED STALE"), broadcasts());
        // One minute short of a day old is still within the limit.
        writePlaylist(System.currentTimeMillis() - DAY + 60000);
        manager.onHandleIntent(intent(SCREEN, "LOAD", FILE));
        assertEquals(asList("PLAYLIST_LOADED"), broadcasts());
    }

    @Test
    public void missingOrBrokenFileAndMissingInputsAreReported() throws Exception {
        // Each failure has its own status: a missing file gives NOT_FOUND, truncated JSON gives
        // ERROR_LOADING, a null filename gives an ERROR broadcast, and EXPAND with no current
        // playlist gives ERROR_EXPANDING.
        manager.onHandleIntent(intent(SCREEN, "LOAD", "none.json"));
        assertEquals(asList("PLAYLIST_NOT_LOADED NOT_FOUND"), broadcasts());
        writeFile(FILE, "{\"timestamp\":1,\"tracks\":[{\"uri\":\"a.wav\"");
        manager.onHandleIntent(intent(SCREEN, "LOAD", FILE));
        assertEquals(asList("PLAYLIST_NOT_LOADED ERROR_LOADING"), broadcasts());
        manager.onHandleIntent(intent(SCREEN, "LOAD", null));
        assertEquals(asList("ERROR ERROR_LOADING"), broadcasts());
        Audioplayer_1581290294_89e70dc822_PlaylistManager.setCurrentPlaylist(null);
        manager.onHandleIntent(expand(SCREEN, FILE));
        assertEquals(asList("ERROR ERROR_EXPANDING"), broadcasts());
    }

    @Test
    public void cancelStopsLoadingAndExpanding() throws Exception {
        writePlaylist(System.currentTimeMillis());
        // CANCEL goes through onStartCommand, as ServiceHost delivers it; the cancelled state then
        // stays on this manager instance for both of the calls that follow.
        manager.onStartCommand(new Intent(SCREEN + "action.CANCEL"), 0, 1);
        manager.onHandleIntent(intent(SCREEN, "LOAD", FILE));
        assertEquals(asList("ERROR CANCELLED_LOADING"), broadcasts());
        Audioplayer_1581290294_89e70dc822_PlaylistManager.setCurrentPlaylist(screenPlaylist());
        manager.onHandleIntent(expand(SCREEN, FILE));
        List<String> sent = broadcasts();
        // Only the first broadcast is fixed; later ones may follow, but no PLAYLIST_EXPANDED.
        assertEquals("ERROR CANCELLED_EXPANDING", sent.get(0));
        assertFalse(sent.contains("PLAYLIST_EXPANDED"));
    }

    /**
     * Each manager gets its own receiver and a file named prefix + "json"; the prefix is passed as
     * the assertion message so a failure names the manager.
     */
    private void expandThenLoad(String prefix, Consumer<Intent> onHandleIntent) {
        listen(prefix);
        String filename = prefix + "json";
        service.setPlaylist(screenPlaylist());
        onHandleIntent.accept(expand(prefix, filename));
        assertEquals(prefix, asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts());
        assertEquals(prefix, 6, service.getPlaylist().size());
        onHandleIntent.accept(intent(prefix, "LOAD", filename));
        assertEquals(prefix, asList("PLAYLIST_LOADED"), broadcasts());
    }

    @Test
    public void theOtherThreeManagersExpandSaveAndLoadUnderTheirOwnNames() {
        Audioplayer_1581287640_d00e812dfd_PlaylistManager first =
                Robolectric.buildService(Audioplayer_1581287640_d00e812dfd_PlaylistManager.class).create().get();
        Audioplayer_1581287640_d00e812dfd_PlaylistManager.setCurrentPlaylist(screenPlaylist());
        // The static playlist of each manager class is set before its run, because EXPAND with
        // none reports an error.
        expandThenLoad(Audioplayer_1581287640_d00e812dfd_PlaylistManager.getActionPrefix(), first::onHandleIntent);
        assertEquals(6, Audioplayer_1581287640_d00e812dfd_PlaylistManager.getCurrentPlaylist().size());

        Audioplayer_1581288905_d61d5033ff_PlaylistManager second =
                Robolectric.buildService(Audioplayer_1581288905_d61d5033ff_PlaylistManager.class).create().get();
        Audioplayer_1581288905_d61d5033ff_PlaylistManager.setCurrentPlaylist(screenPlaylist());
        expandThenLoad(Audioplayer_1581288905_d61d5033ff_PlaylistManager.getActionPrefix(), second::onHandleIntent);
        assertEquals(6, Audioplayer_1581288905_d61d5033ff_PlaylistManager.getCurrentPlaylist().size());

        Audioplayer_1581289392_7479200ff1_PlaylistManager third =
                Robolectric.buildService(Audioplayer_1581289392_7479200ff1_PlaylistManager.class).create().get();
        Audioplayer_1581289392_7479200ff1_PlaylistManager.setCurrentPlaylist(screenPlaylist());
        expandThenLoad(Audioplayer_1581289392_7479200ff1_PlaylistManager.getActionPrefix(), third::onHandleIntent);
        assertEquals(6, Audioplayer_1581289392_7479200ff1_PlaylistManager.getCurrentPlaylist().size());
    }
}
