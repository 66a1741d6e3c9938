/*
 * Tests AudioService directly under Robolectric's media player, where every source plays for
 * TRACK_MILLIS of main-looper time. setUp builds the service, gives it a three-track playlist (two
 * files, then a URL), and registers a local receiver that collects broadcast states and error
 * messages in order. send delivers a command to onStartCommand and idles the main looper, so
 * preparation and playback start before the checks. Tests cover each repeat mode at the end of a
 * track, the broadcast state sequence, a source that fails to open, and playing a track from a
 * playlist that has to be loaded first.
 */
package com.ixlerel.dev17601.app165658;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * AudioService with Robolectric's MediaPlayer, which plays each track for TRACK_MILLIS of the
 * main looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final int TRACK_MILLIS = 3000;

    private Application app;
    private AudioService service;
    private Playlist playlist;
    private final List<String> states = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every data source reports a duration of TRACK_MILLIS and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        playlist = playlist("Audioplayer_1581290294_89e70dc822/test");
        service.setPlaylist(playlist);
        IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
        filter.addAction(AudioService.BROADCAST_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // States and errors arrive as local broadcasts; the lists keep their order, so tests can
        // compare whole sequences.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AudioService.BROADCAST_ERROR.equals(intent.getAction())) {
                    errors.add(intent.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
                } else {
                    states.add(intent.getStringExtra(AudioService.EXTRA_STATE));
                }
            }
        }, filter);
    }

    private Playlist playlist(String name) {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(name, name);
        // Parallel arrays, one entry per track: file name or URL, title, description and source
        // type.
        return expander.addTracks(app, new String[] { "tone_a.wav", "tone_b.wav", "http://localhost:8765/remote_tone.wav" },
                new String[] { "Tone A", "Tone B", "Remote tone" }, new String[] { "", "", "" },
                new String[] { "file", "file", "url" }).build();
    }

    private void send(String action, int trackIndex) {
        Intent intent = new Intent(action, null, app, AudioService.class);
        // A negative index means no track extra, as the pause and stop commands use.
        if (trackIndex >= 0) {
            intent.putExtra(AudioService.EXTRA_TRACK_INDEX, trackIndex);
        }
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays track index under mode and lets it run to its end. */
    private void playToEnd(Playlist.RepeatMode mode, int index) {
        service.setRepeatMode(mode);
        send(service.getPlayAction(), index);
        assertEquals(AudioService.State.Playing, service.getState());
        // Moves the clock by one track length, so the track that started plays to its end and the
        // completion handling runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MILLIS));
    }

    @Test
    public void repeatOffStopsAfterTheLastTrack() {
        // Starting at index 1, one track length later the last track, "Remote tone", is playing;
        // after another, repeat-off stops and keeps it as the current item.
        playToEnd(Playlist.RepeatMode.OFF, 1);
        assertEquals("Remote tone", service.getCurrentItem().title);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MILLIS));
        assertEquals(AudioService.State.Stopped, service.getState());
        assertEquals("Remote tone", service.getCurrentItem().title);
    }

    @Test
    public void repeatOneTrackPlaysTheSameTrackAgain() {
        playToEnd(Playlist.RepeatMode.ONE_TRACK, 1);
        assertEquals(AudioService.State.Playing, service.getState());
        assertEquals("Tone B", service.getCurrentItem().title);
        // Each repeat prepares the track again, so "Preparing" and "Playing" are broadcast twice.
        assertEquals(Arrays.asList("Preparing", "Playing", "Preparing", "Playing"), states);
    }

    @Test
    public void repeatAllTracksWrapsToTheFirst() {
        playToEnd(Playlist.RepeatMode.ALL_TRACKS, 2);
        assertEquals(AudioService.State.Playing, service.getState());
        assertEquals("Tone A", service.getCurrentItem().title);
    }

    @Test
    public void playPauseStopBroadcastTheirStates() {
        send(service.getPlayAction(), 0);
        // The duration is given in seconds: 3000 / 1000 = 3.
        assertEquals(TRACK_MILLIS / 1000, service.getDuration());
        send(service.getPauseAction(), -1);
        send(service.getPlayAction(), 0);
        send(service.getStopAction(), -1);
        assertEquals(Arrays.asList("Preparing", "Playing", "Paused", "Playing", "Stopped"), states);
        // After stop the position reads -1.
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void aTrackThatCannotBePlayedBroadcastsAnError() {
        // The shadow player throws this exception when it is given that URL as a data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost:8765/remote_tone.wav"), new IOException("refused"));
        send(service.getPlayAction(), 2);
        assertEquals(Arrays.asList("Unable to play Remote tone"), errors);
        assertEquals(AudioService.State.Stopped, service.getState());
    }

    @Test
    public void playForAnotherPlaylistLoadsItThenPlaysTheTrack() throws Exception {
        Intent load = new Intent("load", null, app, Audioplayer_1581290294_89e70dc822_PlaylistManager.class);
        Intent play = new Intent(service.getPlayAction(), null, app, AudioService.class)
                .putExtra(AudioService.EXTRA_TRACK_INDEX, 1)
                .putExtra(AudioService.EXTRA_PLAYLIST_ID, "Audioplayer_1581290294_89e70dc822/other")
                .putExtra(AudioService.EXTRA_PLAYLIST_LOAD_INTENT, PendingIntent.getService(app, 0, load, 0));
        // The playlist id differs from the loaded one, so the service first fires the load intent
        // and stays Stopped.
        service.onStartCommand(play, 0, 1);
        assertEquals("load", shadowOf(app).getNextStartedService().getAction());
        assertEquals(AudioService.State.Stopped, service.getState());

        // The static callback hands over the loaded playlist; the pending request then plays track
        // 1, "Tone B".
        AudioService.onPlaylistLoaded(playlist("Audioplayer_1581290294_89e70dc822/other"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Audioplayer_1581290294_89e70dc822/other", service.getPlaylist().id);
        assertEquals("Tone B", service.getCurrentItem().title);
        assertEquals(AudioService.State.Playing, service.getState());
    }
}
