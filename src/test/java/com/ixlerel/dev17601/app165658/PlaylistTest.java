/*
 * Tests Playlist stepping under each repeat and shuffle mode, and PlaylistExpander against a local
 * HttpServer bound to a free port. The server answers every path with the same M3U body. For
 * /slow.m3u it first opens requested and then blocks for up to 5 seconds on release, so the cancel
 * test can catch the expander in the middle of a download. The helpers build playlists whose URIs
 * double as titles.
 */
package com.ixlerel.dev17601.app165658;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Track stepping by repeat and shuffle mode, and expansion of a remote playlist file. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Opened when the slow request reaches the server.
     */
    private final CountDownLatch requested = new CountDownLatch(1);
    /**
     * Opened by the test to let the slow response go out.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        Playlist.clearCache();
        // Port 0 asks the system for a free port, and base is read back from the bound address.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "#EXTM3U\n#EXTINF:-1,Song One\nsong1.mp3\nhttp://localhost:9/x.mp3\n".getBytes("UTF-8");
            if (exchange.getRequestURI().getPath().equals("/slow.m3u")) {
                requested.countDown();
                try {
                    // The wait is bounded, so a test that never opens release holds the server
                    // thread for at most 5 seconds.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Playlist.PlaylistExpander expand(Playlist.PlaylistExpander expander, String[] files, String type) {
        String[] descriptions = new String[files.length];
        String[] types = new String[files.length];
        Arrays.fill(descriptions, "");
        Arrays.fill(types, type);
        // Each file name serves as both URI and title.
        return expander.addTracks(context, files, files, descriptions, types);
    }

    private Playlist list(Playlist.RepeatMode repeatMode, String... files) {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("id", "folder/list");
        expander.repeatMode = repeatMode;
        return expand(expander, files, "file").build();
    }

    @Test
    public void nextFollowsTheRepeatModeAndTheShuffleOrder() {
        Playlist off = list(Playlist.RepeatMode.OFF, "a", "b");
        // With repeat OFF, a completed step at the last track returns null, while a manual step
        // wraps to the first.
        assertEquals("b", off.next(Playlist.ChangeReason.COMPLETED).uri);
        assertNull(off.next(Playlist.ChangeReason.COMPLETED));
        assertEquals("a", off.next(Playlist.ChangeReason.MANUAL).uri);

        Playlist one = list(Playlist.RepeatMode.ONE_TRACK, "a", "b");
        // ONE_TRACK repeats the current track on completion, but a manual step still moves on.
        assertEquals("a", one.next(Playlist.ChangeReason.COMPLETED).uri);
        assertEquals("b", one.next(Playlist.ChangeReason.MANUAL).uri);

        Playlist all = list(Playlist.RepeatMode.ALL_TRACKS, "a", "b");
        // ALL_TRACKS wraps from the last track to the first, and previous wraps from the first
        // back to the last.
        all.setCurrentIndex(1);
        assertEquals("a", all.next(Playlist.ChangeReason.COMPLETED).uri);
        assertEquals("b", all.previous().uri);

        Playlist shuffled = list(Playlist.RepeatMode.OFF, "a", "b", "c", "d", "e");
        shuffled.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        shuffled.shuffle();
        Set<String> played = new HashSet<>();
        // Stepping until next returns null must reach all five tracks, so the shuffled order
        // leaves none out.
        for (AudioItem item = shuffled.getCurrent(); item != null && played.size() < 10; item = shuffled.next(Playlist.ChangeReason.COMPLETED)) {
            played.add(item.uri);
        }
        assertEquals(5, played.size());
    }

    @Test
    public void aRemotePlaylistEntryIsReplacedByItsEntries() {
        Playlist playlist = new Playlist.PlaylistExpander("id", "folder/list")
                .addTracks(context, new String[] { "a.wav", base + "/lists/radio.m3u" }, new String[] { "A", "Radio" },
                        new String[] { "", "" }, new String[] { "file", "playlist" })
                .build();
        // a.wav plus the M3U's two entries, which take the place of the playlist entry.
        assertEquals(3, playlist.size());
        // The relative song1.mp3 is resolved against the directory of the M3U's URL.
        assertEquals(base + "/lists/song1.mp3", playlist.getUri(1));
        assertEquals("Song One", playlist.get(1).title);
        assertTrue(playlist.get(1).isCacheable());
        // An entry without an EXTINF line takes its file name as its title.
        assertEquals("x.mp3", playlist.get(2).title);
    }

    @Test
    public void cancelStopsARunningExpansion() throws Exception {
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("id", "folder/list");
        // The expansion runs on a worker thread while the test thread waits for the request to
        // arrive.
        Thread worker = new Thread(() -> expand(expander, new String[] { base + "/slow.m3u" }, "playlist"));
        worker.start();
        assertTrue(requested.await(5, TimeUnit.SECONDS));
        assertTrue(expander.isRunning());
        // Cancelling while the server still holds the response, then releasing it, shows that a
        // completed download adds no tracks after a cancel.
        expander.cancel();
        release.countDown();
        worker.join(5000);
        assertTrue(expander.isCancelled());
        assertEquals(0, expander.build().size());
    }
}
