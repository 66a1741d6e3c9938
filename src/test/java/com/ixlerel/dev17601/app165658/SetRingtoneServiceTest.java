/*
 * Runs SetRingtoneService's onHandleIntent directly with an AudioItem, the screen's asset folder
 * and a ringtone type, then idles the looper and returns the action of the single local broadcast
 * it sent, either ringtone-set or error. The success test compares the copy in the public
 * notifications directory byte for byte with the asset, and checks that the default notification
 * sound points at that copy.
 */
package com.ixlerel.dev17601.app165658;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private static final String FOLDER = "Audioplayer_1581290294_89e70dc822";

    private Application app;
    private final List<Intent> answers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // One filter catches both possible answers.
        IntentFilter filter = new IntentFilter(SetRingtoneService.BROADCAST_RINGTONE_SET);
        filter.addAction(SetRingtoneService.BROADCAST_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, filter);
    }

    private String run(String uri, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM, new AudioItem(uri, "Tone", "", AudioItem.Type.FILE))
                .putExtra(SetRingtoneService.EXTRA_AUDIO_FOLDER, FOLDER)
                .putExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, type);
        // The service is built with the intent, but onHandleIntent is called on the test thread,
        // so the work is done before the looper is idled.
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // answers is never cleared, so run can be used only once per test.
        assertEquals(1, answers.size());
        return answers.get(0).getAction();
    }

    @Test
    public void anAssetTrackBecomesTheNotificationSound() throws Exception {
        assertEquals(SetRingtoneService.BROADCAST_RINGTONE_SET, run("tone_a.wav", RingtoneManager.TYPE_NOTIFICATION));

        // For TYPE_NOTIFICATION the track is copied, under its own file name, into the public
        // notifications directory.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "tone_a.wav");
        byte[] asset;
        try (InputStream in = app.getAssets().open(FOLDER + "/tone_a.wav")) {
            // The array is sized from available(), and the read must fill it, so a short read
            // fails the test.
            asset = new byte[in.available()];
            assertEquals(asset.length, in.read(asset));
        }
        assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        assertEquals(Uri.fromFile(copy), sound);
    }

    @Test
    public void aMissingTrackBroadcastsAnError() {
        // A missing track sends an error whose message names the file.
        assertEquals(SetRingtoneService.BROADCAST_ERROR, run("missing.wav", RingtoneManager.TYPE_ALARM));
        assertTrue(answers.get(0).getStringExtra(SetRingtoneService.EXTRA_ERROR_MESSAGE).contains("missing.wav"));
    }
}
