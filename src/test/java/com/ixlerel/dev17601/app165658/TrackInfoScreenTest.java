/*
 * Builds the audio screen with ServiceHost and opens Track info the way a context-menu pick does.
 * It then polls the main looper, up to 500 times with 10 ms sleeps, about 5 seconds, until
 * showingTrackInfo turns true, and reads the latest dialog. The tests cover a live station run
 * locally, an asset track and its survival across recreation, the fallback title, and cancelling
 * the progress dialog while a silent socket keeps the task waiting.
 */
package com.ixlerel.dev17601.app165658;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import radio.RadioStation;

/** The row menu's Track info on the audio screen, as a user opens it. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoScreenTest {
    private ActivityController<Audioplayer_1581290294_89e70dc822> controller;
    private Audioplayer_1581290294_89e70dc822 screen;

    @Before
    public void setUp() {
        ServiceHost host = new ServiceHost(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(Audioplayer_1581290294_89e70dc822.class).setup();
        screen = controller.get();
        host.runServices();
    }

    /** Opens the row's Track info and waits for the info dialog. */
    private Dialog trackInfo(int row) throws Exception {
        // The menu item's id carries the row index.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(6);
        screen.onContextItemSelected(item);
        // The info task runs off the main thread, so the loop idles the looper and sleeps to give
        // it time to finish.
        for (int i = 0; i < 500 && !screen.showingTrackInfo; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean shown(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void liveStreamShowsTheStationsSongAndListeners() throws Exception {
        RadioStation station = new RadioStation("Artist - Song", 10);
        station.start(RadioStation.DEFAULT_PORT);
        try (InputStream first = new URL("http://localhost:8766/stream").openStream();
             InputStream second = new URL("http://localhost:8766/stream").openStream()) {
            // Reading one byte from each connection makes sure the station has accepted both
            // listeners before the info is fetched.
            first.read();
            second.read();

            // Row 5 is the playlist's live stream entry.
            Dialog dialog = trackInfo(5);

            String separator = System.getProperty("line.separator");
            // The title shows the station's name, a blank line, then the current song.
            assertEquals("Localhost Radio" + separator + separator + "Artist - Song", text(dialog, R.id.title_text));
            // Both listeners connect from the same host, hence 2 listeners but 1 unique.
            assertTrue(text(dialog, R.id.shoutcast_text).contains("Listeners: 2 (1 unique)"));
            assertTrue(shown(dialog, R.id.shoutcast_heading));
        } finally {
            station.stop();
        }
    }

    @Test
    public void assetTrackShowsItsTitleAndDescriptionOnlyAndSurvivesRecreation() throws Exception {
        Dialog dialog = trackInfo(0);

        assertEquals("Tone A", text(dialog, R.id.title_text));
        assertEquals("A short 440 Hz tone.", text(dialog, R.id.description_text));
        // An asset track has no artist, album, year or station data, so those views are hidden.
        for (int id : new int[] { R.id.artist_heading, R.id.album_text, R.id.year_line, R.id.shoutcast_text }) {
            assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
        }

        // After recreation the info dialog is shown again with the same content.
        controller.recreate();
        Dialog restored = ShadowDialog.getLatestDialog();
        assertTrue(restored.isShowing());
        assertEquals("Tone A", text(restored, R.id.title_text));
    }

    @Test
    public void titleFallsBackToTheNoTitleString() {
        // With an empty title the dialog falls back to the no-title string.
        screen.showTrackInfo(new AudioItem("x.wav", "", "", AudioItem.Type.FILE), LoadResult.empty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("(no title)", text(ShadowDialog.getLatestDialog(), R.id.title_text));
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheTask() throws Exception {
        // A station that takes the request and never answers keeps the task running.
        try (ServerSocket silentStation = new ServerSocket(RadioStation.DEFAULT_PORT, 50, InetAddress.getLoopbackAddress())) {
            RoboMenuItem item = new RoboMenuItem(5);
            item.setGroupId(6);
            screen.onContextItemSelected(item);
            // The task is kept before cancelling, because the screen clears its own field.
            TrackInfoTask task = screen.trackInfoTask;

            // The latest dialog here is the progress dialog, and cancelling it must cancel the
            // task.
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(task.isCancelled());
            assertNull(screen.trackInfoTask);
            assertFalse(screen.showingTrackInfo);
        }
    }
}
