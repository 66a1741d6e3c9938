/*
 * Tests the audio screen's download and cache actions on the remote row, with a local HTTP server
 * answering the URL that the sample playlist lists. setUp runs AsyncTask work inline, binds the
 * server to that fixed port, opens the screen and runs its services through ServiceHost. rowMenu
 * picks a context action by group id on row 4 and runs the services it starts, so the cache and
 * player state can be checked right after.
 */
package com.ixlerel.dev17601.app165658;

import android.media.MediaPlayer;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Download and cache from the audio screen's row menu, with the sample remote track served by a
 * plain HTTP server on localhost, where the sample names it.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheScreenTest {
    /**
     * Row 4 in the list is "Remote tone", the track behind REMOTE_TRACK.
     */
    private static final int REMOTE_ROW = 4;
    private static final String REMOTE_TRACK = "http://localhost:8765/remote_tone.wav";

    private HttpServer server;
    private ServiceHost host;
    private Audioplayer_1581290294_89e70dc822 screen;

    @Before
    public void setUp() throws IOException {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 8765 is fixed because the playlist's URL names it.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        server.createContext("/remote_tone.wav", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            // 4044 bytes, the length downloadThenRemoveFromCache checks on the cached file.
            exchange.sendResponseHeaders(200, 4044);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[4044]);
            }
        });
        server.start();
        host = new ServiceHost(RuntimeEnvironment.getApplication());
        screen = Robolectric.buildActivity(Audioplayer_1581290294_89e70dc822.class).setup().get();
        host.runServices();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void rowMenu(int group) {
        RoboMenuItem item = new RoboMenuItem(REMOTE_ROW);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        host.runServices();
    }

    @Test
    public void downloadThenRemoveFromCache() {
        AudioCacheService cache = host.service(AudioCacheService.class);
        // Group 12 downloads the track; the check after it expects the cache state saved as
        // "audio_cache.dat".
        rowMenu(12);
        CacheItem item = cache.getCacheItem(REMOTE_TRACK);
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, item.status);
        File file = new File(item.filePath);
        assertEquals(4044, file.length());
        assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("audio_cache.dat").exists());

        // Group 19 deletes the cached file; the item stays known to the cache with status READY.
        rowMenu(19);
        assertFalse(file.exists());
        assertEquals(CacheItem.CacheStatus.READY, cache.getCacheItem(REMOTE_TRACK).status);
    }

    @Test
    public void downloadAndPlayStartsTheTrack() {
        // Group 11 downloads the track and then starts it in the player.
        rowMenu(11);
        AudioService player = host.service(AudioService.class);
        assertEquals(AudioService.State.Playing, player.getState());
        assertEquals("Remote tone", player.getCurrentItem().title);
        // Reads the service's private player by reflection to check that playback uses the cached
        // file path, not the remote URL.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "player");
        assertEquals(DataSource.toDataSource(host.service(AudioCacheService.class).getItemPath(REMOTE_TRACK)),
                shadowOf(mediaPlayer).getDataSource());
    }
}
