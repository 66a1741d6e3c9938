/*
 * Deletion runs in doInBackground, and the combined result reaches the callback through
 * onPostExecute, which AsyncTask calls on the main thread.
 */
package com.ixlerel.dev17601.app165658;

import android.os.AsyncTask;

import java.io.File;

/** Deletes files off the main thread, then tells the callback whether every one was deleted. */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    public interface FileDeleteCallback {
        void onDeleteResult(boolean success);
    }

    private final FileDeleteCallback callback;

    public FileDeleteTask(FileDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean success = true;
        for (String path : paths) {
            // The non-short-circuit &= still tries each later path after a failure, and one false
            // makes the result false; with no paths it stays true.
            success &= new File(path).delete();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.onDeleteResult(success);
    }
}
