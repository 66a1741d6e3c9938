/*
 * Runs download requests one at a time on the IntentService worker thread and reports each stage
 * through local broadcasts. onHandleIntent reads the source URI, target path and options.
 * downloadFile holds a Wi-Fi lock, broadcasts DOWNLOADING and hands the transfer to FileFetcher
 * with a ProgressListener that broadcasts PROGRESS and reports cancellation back. Cancel intents
 * are acted on in onStartCommand on the main thread: they set the volatile cancelled flags on the
 * service and on the current listener, then broadcast CANCELLED. When the transfer returns,
 * onHandleIntent broadcasts CANCELLED or DOWNLOADED, or ERROR for missing parameters, while
 * downloadFile broadcasts ERROR on an IOException. Each broadcast copies the request intent's
 * extras when there is one, so receivers can match it to their request.
 */
package com.ixlerel.dev17601.app165658;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    public FileDownloader() {
        // The name passed to the superclass names the worker thread that runs onHandleIntent.
        super(FileDownloader.class.getSimpleName());
    }

    private static final String WIFI_LOCK_TAG = "Andromo-FileDownloader";

    private static final String PREFIX = "com.ixlerel.dev17601.app165658.FileDownloader";
    private static final String ACTION_CANCEL = PREFIX + ".action.CANCEL";
    /**
     * These keys serve both request intents and outgoing broadcasts, since broadcasts copy the
     * request extras and then overwrite FROM_URI, TO_PATH and the progress values.
     */
    private static final String EXTRA_FROM_URI = "com.ixlerel.dev17601.app165658.extra.FROM_URI";
    private static final String EXTRA_TO_PATH = "com.ixlerel.dev17601.app165658.extra.TO_PATH";
    private static final String EXTRA_ACCEPT_HEADER = "com.ixlerel.dev17601.app165658.extra.ACCEPT_HEADER";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.ixlerel.dev17601.app165658.extra.UNACCEPTABLE_MIME_TYPES";
    private static final String EXTRA_OVERWRITE = "com.ixlerel.dev17601.app165658.extra.OVERWRITE";
    private static final String EXTRA_PROGRESS_BYTES = "com.ixlerel.dev17601.app165658.extra.PROGRESS_BYTES";
    private static final String EXTRA_TOTAL_BYTES = "com.ixlerel.dev17601.app165658.extra.TOTAL_BYTES";
    private static final String EXTRA_TIMESTAMP = "com.ixlerel.dev17601.app165658.extra.TIMESTAMP";
    private static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev17601.app165658.extra.ERROR_MESSAGE";
    private static final String BROADCAST_DOWNLOADING = PREFIX + ".broadcast.DOWNLOADING";
    private static final String BROADCAST_PROGRESS = PREFIX + ".broadcast.PROGRESS";
    private static final String BROADCAST_CANCELLED = PREFIX + ".broadcast.CANCELLED";
    private static final String BROADCAST_DOWNLOADED = PREFIX + ".broadcast.DOWNLOADED";
    private static final String BROADCAST_ERROR = PREFIX + ".broadcast.ERROR";

    /**
     * Listener of the most recent download; the main thread reaches it from onStartCommand and
     * onDestroy to stop a transfer that is running.
     */
    ProgressListener progressListener;

    /**
     * Written on the worker thread in onHandleIntent and read on the main thread in
     * onStartCommand, so all three are volatile.
     */
    private volatile boolean cancelled;
    private volatile long timestamp;
    private volatile String fromUri;

    LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Setting both flags lets a running fetch see the cancel at its next onProgress call.
        cancelled = true;
        if (progressListener != null) progressListener.cancelled = true;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                String uri = intent.getStringExtra(EXTRA_FROM_URI);
                long ts = intent.getLongExtra(EXTRA_TIMESTAMP, 0L);

                boolean stopThis = true;
                // Example: a cancel stamped 100 that arrives while the current download is stamped
                // 200 is older than that download and is ignored; a zero on either side skips this
                // check.
                if (ts != 0L && timestamp != 0L && ts < timestamp) {
                    // ignore request
                    stopThis = false;
                }

                // Because && binds tighter than ||, a cancel with no URI always stops the service;
                // otherwise the URI must be non-empty, equal the current fromUri and pass the
                // timestamp check.
                if (uri == null || uri.length() > 0 && uri.equals(fromUri) && stopThis) {
                    cancelled = true;
                    if (progressListener != null) progressListener.cancelled = true;
                    // Uses the service's fromUri, not the request's, so receivers get the URI of
                    // the download being stopped.
                    broadcastCancelled(fromUri, intent);
                    stopSelf();
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel request was handled in onStartCommand; super only queued it here as well.
        if (ACTION_CANCEL.equals(intent.getAction())) return;
        // Kept in fields so that later cancel requests in onStartCommand can compare against this
        // download.
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0L);
        String pathname = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // A request that leaves out OVERWRITE replaces any existing file.
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        if (fromUri != null && pathname != null) {
            File file = downloadFile(fromUri, pathname, acceptHeader, unacceptableMimeTypes, overwrite, intent);
            // Cancellation is checked first, so a cancelled transfer reports CANCELLED even when a
            // file came back; a null file without a cancel means an IOException was caught, and
            // downloadFile has already sent ERROR.
            if (cancelled) {
                broadcastCancelled(fromUri, intent);
            } else if (file != null) {
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_DOWNLOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) broadcast.putExtras(intent.getExtras());
                broadcast.putExtra(EXTRA_FROM_URI, fromUri);
                broadcast.putExtra(EXTRA_TO_PATH, file.getAbsolutePath());

                broadcastManager.sendBroadcast(broadcast);
            }
        } else {
            broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
        }
    }

    /**
     * Returns the target file, either one that already exists or one just fetched, or null after
     * broadcasting ERROR for an IOException.
     */
    private File downloadFile(String fromUri, String pathname, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent originalIntent) {
        if (fromUri != null && pathname != null) {
            File destFile = new File(pathname);
            // For a directory path the file name is guessed from the URI: a URI ending in
            // /docs/report.pdf with directory dl gives dl/report.pdf.
            if (destFile.isDirectory()) {
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
                destFile = new File(destFile, filename);
            }

            // An existing file that must not be overwritten is returned at once, with no fetch and
            // no DOWNLOADING broadcast, so the caller goes straight to DOWNLOADED.
            if (!overwrite && destFile.exists()) {
                return destFile;
            }

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            @SuppressWarnings("ConstantConditions")
            WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK_TAG);

            try {
                if (wifiLock != null) {
                    // With reference counting off, a single release frees the lock no matter how
                    // many times it was acquired.
                    wifiLock.setReferenceCounted(false);
                    try {
                        wifiLock.acquire();
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                }

                String destFilePathname = destFile.getAbsolutePath();
                Intent intent = new Intent();
                intent.setAction(BROADCAST_DOWNLOADING);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (originalIntent != null) intent.putExtras(originalIntent.getExtras());
                intent.putExtra(EXTRA_FROM_URI, fromUri);
                intent.putExtra(EXTRA_TO_PATH, destFilePathname);

                broadcastManager.sendBroadcast(intent);

                // A new listener for each download replaces the last one, so cancel flags reach
                // only the current transfer; it keeps its own copy of the request intent.
                progressListener = new ProgressListener(fromUri, new Intent(originalIntent));

                // download the file
                FileFetcher.fetch(fromUri, destFile, acceptHeader, unacceptableMimeTypes, progressListener);

                return destFile;
            } catch (IOException e) {
                e.printStackTrace();
                broadcastError(fromUri, e.getMessage(), originalIntent);
            } finally {
                // Releasing in finally frees the lock on success, on IOException and on any other
                // exception that escapes.
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }

        return null;
    }

    private void broadcastError(String uri, String message, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) intent.putExtras(originalIntent.getExtras());
        intent.putExtra(EXTRA_FROM_URI, uri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastCancelled(String uri, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) intent.putExtras(originalIntent.getExtras());
        intent.putExtra(EXTRA_FROM_URI, uri);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Connects FileFetcher callbacks to PROGRESS broadcasts and returns the cancel flag, which the
     * service sets from the main thread.
     */
    final class ProgressListener implements FileFetcher.Listener {

        private long totalBytes;
        private String uri;
        private Intent originalIntent;
        volatile boolean cancelled;

        ProgressListener(String uri, Intent intent) {
            this.uri = uri;
            originalIntent = intent;
        }

        @Override
        public final int getChunkSize() {
            // Example: a total of 104857600 bytes gives chunks of 5242880; a total of 10485760
            // gives 524288, which is raised to 2097152, as is an unknown total of 0.
            return Math.max((int) ((double) totalBytes * 0.05), 2097152); // 5% of total bytes, but at least 2MB
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public final boolean onProgress(long progressBytes) {
            // Once cancelled, no further PROGRESS broadcasts are sent.
            if (!cancelled) {
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PROGRESS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (originalIntent != null) intent.putExtras(originalIntent.getExtras());
                intent.putExtra(EXTRA_FROM_URI, uri);
                intent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
                intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);

                broadcastManager.sendBroadcast(intent);
            }

            // Returning true reports the cancellation to FileFetcher.
            return cancelled;
        }
    }
}
