package com.ixlerel.dev17601.app165658;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the cache map registered under EXTRA_FILENAME (AudioCacheService.getCacheMap) to that file
 * in app storage, then broadcasts SAVED, or ERROR when there is no such map or the write fails.
 */
public class AudioCacheSaver extends IntentService {

    private static final String BROADCAST = "com.ixlerel.dev17601.app165658.AudioCacheSaver.broadcast.";

    public AudioCacheSaver() {
        super(AudioCacheSaver.class.getSimpleName());
    }

    /**
     * Started with startForegroundService, a service has to show a notification soon; this one uses
     * the channel AudioCacheService creates.
     */
    static void startForeground(Service service, int id) {
        service.startForeground(id, new NotificationCompat.Builder(service, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(this, 2);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String name = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap map = AudioCacheService.getCacheMap(name);
        String result = "ERROR";
        if (map != null) {
            try {
                map.writeTo(openFileOutput(name, MODE_PRIVATE));
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST + result)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(AudioCacheService.EXTRA_FILENAME, name));
    }
}
