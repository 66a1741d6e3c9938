/*
 * Drives the audio player screen the way a user would, with ServiceHost running the services the
 * screen starts after each action. start and stop build or tear down the activity and then run
 * services, so restart checks what outlives a fresh activity. Helpers read the list rows, tap rows
 * or views, read text, and pick row context-menu items. Tests cover the initial list, the saved
 * playlist file, playback controls, shuffle and repeat after a restart, sharing, and setting
 * notification or alarm sounds.
 */
package com.ixlerel.dev17601.app165658;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio screen as a user drives it, with {@link ServiceHost} running the app's services.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioScreenTest {
    /**
     * Six rows in list order; rows 4 and 5 are the remote ones that the share and live-stream
     * tests use.
     */
    private static final List<String> TITLES = Arrays.asList(
            "Tone A", "Tone B", "Tone C", "Tone D", "Remote tone", "Localhost Radio");

    private Application app;
    private ServiceHost host;
    private ActivityController<Audioplayer_1581290294_89e70dc822> controller;
    private Audioplayer_1581290294_89e70dc822 screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = new ServiceHost(app);
        start();
    }

    private void start() {
        // setup() takes the activity through create, start and resume; the services the screen
        // asks for only run in runServices.
        controller = Robolectric.buildActivity(Audioplayer_1581290294_89e70dc822.class).setup();
        screen = controller.get();
        host.runServices();
    }

    private void stop() {
        // Runs services after teardown too, so start and stop requests made while the screen
        // closes take effect before the next check.
        controller.pause().stop().destroy();
        host.runServices();
    }

    /**
     * A new activity instance, so any shuffle or repeat state it shows must come from somewhere
     * outside the old one.
     */
    private void restart() {
        stop();
        start();
    }

    private List<String> rows() {
        AudioListAdapter adapter = (AudioListAdapter) ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(((AudioItem) adapter.getItem(i)).title);
        }
        return titles;
    }

    private void tapRow(int position) {
        RecyclerView list = screen.findViewById(R.id.recycler);
        // A RecyclerView binds no rows until it is measured and laid out; without this step
        // findViewHolderForAdapterPosition returns null for the tapped row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.runServices();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        host.runServices();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The item id carries the row position and the group id picks the action: here 2 sets the
     * notification sound, 3 the alarm sound and 4 shares.
     */
    private void rowMenu(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        host.runServices();
    }

    @Test
    public void launcherScreenListsTheTracksOfItsArrays() {
        assertEquals("Audio Player", screen.getTitle().toString());
        assertEquals(TITLES, rows());
        assertEquals("No track selected", text(R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void firstStartExpandsAndSavesTheNextStartReadsTheFile() throws Exception {
        // The first start has already written the expanded playlist to the app's files directory.
        File saved = app.getFileStreamPath("Audioplayer_1581290294_89e70dc822_playlist.json");
        assertTrue(saved.exists());
        stop();
        String json = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        Files.write(saved.toPath(), json.replace("Tone A", "Tone A from the file").getBytes(StandardCharsets.UTF_8));

        // Row 0 now comes from the edited file, which shows the saved file is read instead of the
        // arrays being expanded again.
        start();

        assertEquals("Tone A from the file", rows().get(0));
        assertEquals(TITLES.subList(1, 6), rows().subList(1, 6));
    }

    @Test
    public void playPauseNextStop() {
        AudioService service = host.service(AudioService.class);
        // Row 1 is "Tone B"; "next" then moves to row 2, "Tone C".
        tapRow(1);
        assertEquals(AudioService.State.Playing, service.getState());
        assertEquals("Tone B", service.getCurrentItem().title);
        assertTrue(text(R.id.track_title).contains("Tone B"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        tap(R.id.pause);
        assertEquals(AudioService.State.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());

        tap(R.id.next);
        assertEquals("Tone C", service.getCurrentItem().title);

        tap(R.id.stop);
        assertEquals(AudioService.State.Stopped, service.getState());
        // Stopping resets the current time label to the "0:00" shape that TimeUtils.formatTime
        // gives for 0.
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatSurviveARestart() {
        // Shuffle toggles on and off; repeat moves from off to the current song and then to all
        // songs.
        tap(R.id.indicator_shuffle);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        tap(R.id.indicator_repeat);
        assertEquals("Repeating current song", ShadowToast.getTextOfLatestToast());

        restart();

        // After the restart each toggle moves on from the state saved before it, not from the
        // defaults.
        tap(R.id.indicator_repeat);
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        tap(R.id.indicator_shuffle);
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheNowPlayingTextOrTheRowsText() {
        // Before anything plays, sharing names the first track, "Tone A".
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Tone A", share.getStringExtra(Intent.EXTRA_TEXT));

        tapRow(1);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        assertEquals("Listening to Tone B", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // Row 4 is the remote track, so its shared text also holds its URL.
        rowMenu(4, 4);
        assertEquals("Listening to Remote tone http://localhost:8765/remote_tone.wav",
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void notificationSoundIsSetWithBothPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        rowMenu(2, 0);

        // The copy keeps the track's file name and is placed in the public notifications folder.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "tone_a.wav");
        assertTrue(copy.exists());
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        assertTrue(String.valueOf(sound), sound != null);
    }

    @Test
    public void soundRefusalsShowTheirToasts() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage unmounted, the alarm action (group 3) is refused before any file is copied.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        rowMenu(3, 0);
        assertEquals("Unable to set the alarm sound: no external storage", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Row 5 is "Localhost Radio", a stream, which cannot become the notification sound.
        rowMenu(2, 5);
        assertEquals("Unable to set a live stream as the notification sound", ShadowToast.getTextOfLatestToast());
    }
}
