/*
 * Each request runs on the IntentService worker thread. It reads the track, folder and sound type
 * from extras, copies the track's bytes into the public folder for that type, inserts the copy
 * into the media store and sets the resulting uri as the system default for the type. Each
 * IOException or RuntimeException becomes a local broadcast carrying its message, so callers learn
 * the outcome only through LocalBroadcastManager. The copy must come before registration because
 * register() names the file already written.
 */
package com.ixlerel.dev17601.app165658;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies a track into the public folder for a sound type, registers the copy with the media
 * store and makes it the default sound of that type. Answers with a local RINGTONE_SET
 * broadcast, or ERROR carrying a message.
 */
public class SetRingtoneService extends IntentService {
    static final String EXTRA_AUDIO_ITEM = "com.ixlerel.dev17601.app165658.SetRingtoneService.AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = "com.ixlerel.dev17601.app165658.SetRingtoneService.AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = "com.ixlerel.dev17601.app165658.SetRingtoneService.RINGTONE_TYPE";
    static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev17601.app165658.SetRingtoneService.ERROR_MESSAGE";
    static final String BROADCAST_RINGTONE_SET = "com.ixlerel.dev17601.app165658.SetRingtoneService.RINGTONE_SET";
    static final String BROADCAST_ERROR = "com.ixlerel.dev17601.app165658.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type extra means the ringtone. Any other unknown type still lands in the
        // ringtones folder, but register() flags it as none of ringtone, notification or alarm.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        Intent broadcast = new Intent();
        // Receivers' intent filters must include the default category to match this broadcast.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // A missing or empty uri is reported as an error before any folder is touched.
            if (item == null || item.uri == null || item.uri.isEmpty()) {
                throw new IOException("No track to set");
            }
            File dir = Environment.getExternalStoragePublicDirectory(publicDirectory(type));
            // mkdirs() is tried only when the folder is absent, so a false result here means it
            // could not be created.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            File target = new File(dir, Uri.parse(item.uri).getLastPathSegment());
            copyTrack(item, folder, target);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, register(item, target, type));
            broadcast.setAction(BROADCAST_RINGTONE_SET);
        } catch (IOException | RuntimeException e) {
            broadcast.setAction(BROADCAST_ERROR);
            broadcast.putExtra(EXTRA_ERROR_MESSAGE, e.getMessage());
        }
        // The broadcast is sent on both paths, so exactly one answer follows each request.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    private static String publicDirectory(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case RingtoneManager.TYPE_ALARM:
                return Environment.DIRECTORY_ALARMS;
            default:
                return Environment.DIRECTORY_RINGTONES;
        }
    }

    /**
     * Remote tracks are downloaded, an absolute uri is a file on the device, anything else is an
     * asset in the playlist's folder.
     */
    private void copyTrack(AudioItem item, String folder, File target) throws IOException {
        HttpURLConnection connection = null;
        InputStream in;
        if (item.hasWebUrl()) {
            connection = (HttpURLConnection) new URL(item.uri).openConnection();
            // Any status other than 200 fails. The connection is closed here because the finally
            // block below is not yet reached.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + item.uri);
            }
            in = connection.getInputStream();
        } else if (new File(item.uri).isAbsolute()) {
            in = new FileInputStream(item.uri);
        } else {
            in = getAssets().open(folder + "/" + item.uri);
        }
        // Both streams are closed even when a read or write throws, and the connection is then
        // released in the finally block.
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            // Each pass writes only the bytes actually read, at most 8192, until read() returns -1
            // at the end.
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Inserts the copy into the media store flagged for its type; where no media store takes it,
     * the copy's file uri is used.
     */
    private Uri register(AudioItem item, File file, int type) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // A track without a title is listed under its file name, for example "bell.mp3".
        values.put(MediaStore.MediaColumns.TITLE, item.title != null ? item.title : file.getName());
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/*");
        // For the three known types exactly one of these flags is true, and the copy is never
        // listed as music.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        Uri uri = null;
        try {
            uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IllegalArgumentException e) {
            // a scoped-storage media store takes no row naming its own file (_data): none answers
        }
        // When the insert returns null or is rejected, the default is set to the copy's file uri
        // instead.
        return uri != null ? uri : Uri.fromFile(file);
    }
}
