package com.ixlerel.dev17601.app165658;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache file named by EXTRA_FILENAME from app storage and registers its map under that
 * name (AudioCacheService.putCacheMap). Broadcasts LOADED, FILE_NOT_FOUND, ERROR, or CANCELLED when
 * the service is stopped while reading; each carries the name and echoes EXTRA_MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    private static final String BROADCAST = "com.ixlerel.dev17601.app165658.AudioCacheLoader.broadcast.";

    private volatile boolean stopped;

    public AudioCacheLoader() {
        super(AudioCacheLoader.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        stopped = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String name = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        String result;
        try {
            AudioCacheMap map = AudioCacheMap.readFrom(openFileInput(name), AudioCacheService.getCacheCapacity());
            if (stopped) {
                result = "CANCELLED";
            } else {
                AudioCacheService.putCacheMap(name, map);
                result = "LOADED";
            }
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST + result)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(AudioCacheService.EXTRA_FILENAME, name)
                .putExtra(AudioCacheService.EXTRA_MERGE_AND_DELETE,
                        intent.getBooleanExtra(AudioCacheService.EXTRA_MERGE_AND_DELETE, false)));
    }
}
