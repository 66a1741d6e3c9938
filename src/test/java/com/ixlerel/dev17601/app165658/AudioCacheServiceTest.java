/*
 * Tests the audio cache service and its file downloader under Robolectric, against an HTTP server
 * on the loopback address. setUp makes AsyncTask work run inline and starts the server with three
 * paths: a 1000-byte wav that records the Accept header, an HTML page, and a long wav whose
 * handler first hands the cancel intent to the downloader. It then builds both services. A
 * download is driven by hand: the service queues it and starts an intent, the test passes that
 * intent to the downloader, and idling the main looper lets the results reach the service. Other
 * tests cover saving and loading a cache map, the current cache file, and removal past capacity.
 */
package com.ixlerel.dev17601.app165658;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private HttpServer server;
    private AudioCacheService service;
    private FileDownloader downloader;
    private Intent cancel;
    private String accept;

    @Before
    public void setUp() throws IOException {
        // Runs AsyncTask work on the calling thread, so background steps are finished before the
        // next statement checks them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system pick any free port; url() reads the real port back from the
        // server.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/tone.wav", exchange -> {
            // Keeps only the latest request's header; it stays null if the client sent no Accept
            // header.
            accept = exchange.getRequestHeaders().getFirst("Accept");
            respond(exchange, "audio/wav", 1000);
        });
        server.createContext("/page.html", exchange -> respond(exchange, "text/html", 100));
        // Cancelled once asked for; longer than one progress chunk (2 MiB), where the fetch stops.
        server.createContext("/long.wav", exchange -> {
            // Runs on the server's thread before any byte is sent, using the cancel intent that
            // cancelStopsTheDownload stored; start id 2 follows the download's start id 1.
            downloader.onStartCommand(cancel, 0, 2);
            // 3 << 20 is 3,145,728 bytes.
            respond(exchange, "audio/wav", 3 << 20);
        });
        server.start();
        service = Robolectric.buildService(AudioCacheService.class).create().get();
        downloader = Robolectric.buildService(FileDownloader.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Sends status 200 with the exact length and then that many zero bytes, so file sizes can be
     * checked against the length.
     */
    private static void respond(HttpExchange exchange, String type, int length) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(new byte[length]);
        } catch (IOException ignored) {
            // the client stopped reading
        }
    }

    private String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    private static Intent nextStartedService() {
        // Removes and returns the next start intent the application recorded; null when nothing
        // was started, which cachedFileIsNotFetchedAgain relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** Queues the download in the service, runs the downloader on the intent the service started. */
    private CacheItem download(String uri) {
        // The service does not fetch the file itself; it starts the downloader, and onHandleIntent
        // then runs that intent synchronously in the test.
        assertTrue(service.queueDownload(uri, false, false, null));
        downloader.onHandleIntent(nextStartedService());
        // Lets the results the downloader posts to the main thread reach the service before the
        // item is read.
        shadowOf(Looper.getMainLooper()).idle();
        return service.getCacheItem(uri);
    }

    @Test
    public void downloadLandsInTheCacheFolder() {
        CacheItem item = download(url("/tone.wav"));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, item.status);
        assertTrue(item.pinned);
        assertEquals("audio/*", accept);
        File file = new File(item.filePath);
        assertEquals(new File(service.getCachePath()), file.getParentFile());
        assertEquals(1000, file.length());
    }

    @Test
    public void cachedFileIsNotFetchedAgain() {
        String uri = url("/tone.wav");
        download(uri);
        // A second request for a file already on disk is still accepted, but no downloader intent
        // is started and the item goes to READY.
        assertTrue(service.queueDownload(uri, false, false, null));
        assertNull(nextStartedService());
        assertEquals(CacheItem.CacheStatus.READY, service.getCacheItem(uri).status);
        // nothing to download: no download notification stays behind
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void htmlAnswerIsRefused() {
        CacheItem item = download(url("/page.html"));
        assertEquals(CacheItem.CacheStatus.ERROR, item.status);
        assertFalse(new File(item.filePath).exists());
    }

    @Test
    public void cancelStopsTheDownload() {
        String uri = url("/long.wav");
        assertTrue(service.queueDownload(uri, false, false, null));
        // Taken before cancelDownload runs, because start intents come off the queue in the order
        // they were started.
        Intent download = nextStartedService();
        service.cancelDownload(uri);
        cancel = nextStartedService();
        // on the downloader's worker, where the cancel request queues up behind the download
        downloader.onStartCommand(download, 0, 1);
        // Reaches the downloader's private looper by reflection; idling it runs the download, and
        // the cancel request that the server handler queues during the download.
        shadowOf((Looper) ReflectionHelpers.getField(downloader, "mServiceLooper")).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CacheItem.CacheStatus.CANCELLED, service.getCacheItem(uri).status);
        // getItemPath gives where the file would be kept; after a cancel nothing may remain there.
        assertFalse(new File(service.getItemPath(uri)).exists());
    }

    @Test
    public void savedMapLoadsBack() {
        AudioCacheMap map = new AudioCacheMap(10, null);
        map.setPath("key", "/cache/key.wav");
        map.setStatus("key", CacheItem.CacheStatus.DOWNLOADED);
        AudioCacheService.putCacheMap("test.dat", map);
        Intent intent = new Intent().putExtra(AudioCacheService.EXTRA_FILENAME, "test.dat");
        Robolectric.buildService(AudioCacheSaver.class).create().get().onHandleIntent(intent);
        // Clears the registered map, so the loader has to rebuild it from the saved file instead
        // of returning the same object.
        AudioCacheService.putCacheMap("test.dat", null);

        Robolectric.buildService(AudioCacheLoader.class).create().get().onHandleIntent(intent);
        AudioCacheMap loaded = AudioCacheService.getCacheMap("test.dat");
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, loaded.getStatus("key"));
        assertEquals("/cache/key.wav", loaded.getFilePath("key"));
    }

    @Test
    public void itemsGatheredBeforeTheFirstCacheFileStayInIt() {
        // The status is set while no cache file is current; setCurrentFile must carry the item
        // over.
        service.setItemStatus("key", CacheItem.CacheStatus.READY);
        service.setCurrentFile("first.dat");
        assertTrue(service.containsItem("key"));
    }

    @Test
    public void pastCapacityTheOldestFileIsRemoved() throws IOException {
        List<String> removed = new ArrayList<>();
        // Capacity 2 with three files: adding "c" removes the oldest, "a", and the listener gets
        // "a true".
        AudioCacheMap map = new AudioCacheMap(2, (key, path, success) -> removed.add(key + " " + success));
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        for (String key : new String[] {"a", "b", "c"}) {
            File file = new File(dir, key);
            assertTrue(file.createNewFile());
            map.setPath(key, file.getPath());
        }
        // The removal is posted to the main looper, so it only happens once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("a true"), removed);
        assertFalse(map.contains("a") || new File(dir, "a").exists());
        assertTrue(map.contains("b") && new File(dir, "b").exists());
    }
}
