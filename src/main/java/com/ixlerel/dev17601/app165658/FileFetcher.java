package com.ixlerel.dev17601.app165658;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/** Fetches a file over HTTP into a temporary file beside its destination, then moves it there. */
public final class FileFetcher {

    public interface Listener {
        /** Bytes between two onProgress calls. */
        int getChunkSize();

        /** The Content-Length, -1 when the server gives none. */
        void setTotalBytes(long totalBytes);

        /** Bytes fetched so far; returns true to stop the fetch. */
        boolean onProgress(long progressBytes);
    }

    /**
     * Sends acceptHeader as Accept. Throws IOException for a status other than 2xx or an
     * unacceptable MIME type. A fetch the listener stops leaves dest as it was.
     */
    public static void fetch(String uri, File dest, String acceptHeader, Collection<String> unacceptableMimeTypes, Listener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + uri);
            }
            String contentType = connection.getContentType();
            String mimeType = contentType == null ? "" : contentType.split(";")[0].trim().toLowerCase(Locale.ROOT);
            if (unacceptableMimeTypes != null && unacceptableMimeTypes.contains(mimeType)) {
                throw new IOException("Unacceptable MIME type " + mimeType + ": " + uri);
            }
            listener.setTotalBytes(connection.getContentLength());

            File temp = new File(dest.getPath() + ".part");
            boolean stopped = false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                long fetched = 0;
                long reported = 0;
                for (int n; !stopped && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    fetched += n;
                    if (fetched - reported >= listener.getChunkSize()) {
                        reported = fetched;
                        stopped = listener.onProgress(fetched);
                    }
                }
            }
            if (stopped) {
                temp.delete();
            } else if (!temp.renameTo(dest)) {
                throw new IOException("Unable to move " + temp + " to " + dest);
            }
        } finally {
            connection.disconnect();
        }
    }
}
