package com.ixlerel.dev17601.app165658;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a finished download (KEY, PATH) as pinned and DOWNLOADED in the cache file
 * AUDIO_CACHE_FILENAME, which is not the current one: in its map when one is registered, else in
 * the map read from the file (or a new one), and writes the file. Broadcasts SAVED, or ERROR, with
 * the request's extras (key, path, autoplay and its PendingIntent).
 */
public class AudioCacheUpdater extends IntentService {

    private static final String BROADCAST = "com.ixlerel.dev17601.app165658.AudioCacheUpdater.broadcast.";
    private static final String EXTRA = "com.ixlerel.dev17601.app165658.extra.";

    public AudioCacheUpdater() {
        super(AudioCacheUpdater.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioCacheSaver.startForeground(this, 3);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String name = intent.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(EXTRA + "KEY");
        String result = "ERROR";
        try {
            AudioCacheMap map = AudioCacheService.getCacheMap(name);
            if (map == null) {
                try {
                    map = AudioCacheMap.readFrom(openFileInput(name), AudioCacheService.getCacheCapacity());
                } catch (FileNotFoundException e) {
                    map = new AudioCacheMap(AudioCacheService.getCacheCapacity(), null);
                }
            }
            map.setPath(key, intent.getStringExtra(EXTRA + "PATH"));
            map.setPinned(key, true);
            map.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);
            map.writeTo(openFileOutput(name, MODE_PRIVATE));
            result = "SAVED";
        } catch (IOException e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST + result)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtras(intent));
    }
}
