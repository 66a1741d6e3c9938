/*
 * Runs both track-info tasks under Robolectric and checks the LoadResult each hands to its
 * listener. A local RadioStation, started before each test, serves the stream and the statistics
 * page that ShoutcastInfoTask reads. AssetInfoTask instead reads tags registered with the shadow
 * metadata retriever. Results reach the shared list only through the listener once the main looper
 * runs, so tests go through await.
 */
package com.ixlerel.dev17601.app165658;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import radio.RadioStation;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
    private final List<LoadResult> results = new ArrayList<>();
    private final OnMetadataReceiveListener listener = results::add;
    /**
     * The title holds a comma of its own and the cap is five listeners; both show up in the parsed
     * statistics.
     */
    private final RadioStation station = new RadioStation("Artist - Song, live", 5);
    private String streamUri;

    @Before
    public void startStation() throws Exception {
        // Port 0 takes any free port, so streamUri is built from the port actually bound.
        station.start(0);
        streamUri = "http://localhost:" + station.getPort() + "/stream";
    }

    @After
    public void stopStation() {
        station.stop();
    }

    /** Waits for the task, then lets the main looper deliver its result. */
    private LoadResult await(AsyncTask<?, ?, LoadResult> task) throws Exception {
        // Blocks until the background work ends; a hung task fails with a TimeoutException after
        // ten seconds.
        task.get(10, TimeUnit.SECONDS);
        // The listener call is posted to the main looper and runs only once it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one delivery: a missing or doubled callback fails here.
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void shoutcastTaskReadsTheStationsStatistics() throws Exception {
        InputStream first = new URL(streamUri).openStream();
        InputStream second = new URL(streamUri).openStream();
        // The station counts a listener before sending headers, so reading a byte ensures both are
        // counted before the statistics are fetched.
        first.read();
        second.read();

        LoadResult result = await(new ShoutcastInfoTask(listener).execute(streamUri));

        // Two open streams give current and peak 2; both come from loopback, so unique listeners
        // is 1; 5 is the cap given to the station.
        assertEquals(2, result.currentListeners);
        assertEquals(1, result.streamStatus);
        assertEquals(2, result.peakListeners);
        assertEquals(5, result.maxListeners);
        assertEquals(1, result.uniqueListeners);
        // 8000 samples/s × 2 bytes × 8 bits / 1000 gives 128 kbps.
        assertEquals(128, result.bitrate);
        // The title returns whole despite its comma, so everything after the sixth field is
        // expected to be the title.
        assertEquals("Artist - Song, live", result.getSongTitle());
        first.close();
        second.close();
    }

    @Test
    public void badPageParsesToEmpty() {
        // Three fields are too few, so the shared empty instance itself is expected (assertSame).
        assertSame(LoadResult.empty(), ShoutcastInfoTask.parse("<html><body>1,1,2</body></html>"));
        assertSame(LoadResult.empty(), ShoutcastInfoTask.parse("<body>1,1,x,5,1,128,Song</body>"));
        // Markup inside the body, such as the bold tag, must not break the fields.
        assertEquals("Song", ShoutcastInfoTask.parse("<p><body><b>1</b>,1,2,5,1,128,Song</body>").getSongTitle());
    }

    @Test
    public void unreachableStationGivesEmpty() throws Exception {
        // Binding port 0 and closing it leaves a port with nothing listening, so the connection
        // fails.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();

        String uri = "http://localhost:" + port + "/stream";
        assertSame(LoadResult.empty(), await(new ShoutcastInfoTask(listener).execute(uri)));
    }

    @Test
    public void assetTaskReadsTheTracksTags() throws Exception {
        File file = File.createTempFile("track", ".wav");
        Files.write(file.toPath(), new byte[64]);
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        // The shadow retriever finds metadata by data source, so this must match the descriptor,
        // offset 0 and length 64 given to the task below.
        DataSource source = DataSource.toDataSource(pfd.getFileDescriptor(), 0, 64);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone A");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");

        LoadResult result = await(new AssetInfoTask(listener).execute(new AssetFileDescriptor(pfd, 0, 64)));

        // Title and year are expected joined by " - ".
        assertEquals("Tone A - 2020", result.getSongTitle());
    }

    @Test
    public void untaggedAssetGivesEmpty() throws Exception {
        File file = File.createTempFile("track", ".wav");
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

        assertSame(LoadResult.empty(), await(new AssetInfoTask(listener).execute(new AssetFileDescriptor(pfd, 0, 0))));
    }

    @Test
    public void cancelledTaskNeverReports() throws Exception {
        ShoutcastInfoTask task = new ShoutcastInfoTask(listener);
        task.execute(streamUri);
        task.cancel(true);
        // Polls for up to 500 × 10 ms, idling the main looper each round so the cancelled task can
        // reach FINISHED.
        for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        // Cancelled before completion, the task must finish without calling the listener.
        assertTrue(results.isEmpty());
    }
}
