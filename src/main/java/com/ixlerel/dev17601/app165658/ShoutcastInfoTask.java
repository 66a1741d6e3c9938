package com.ixlerel.dev17601.app165658;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Reads a radio station's statistics page: for the stream http://host:port/path it fetches
 * http://host:port/7.html, whose body is "current listeners,stream status,peak listeners,
 * max listeners,unique listeners,bitrate,song title". An unreachable station or a page that does
 * not parse gives {@link LoadResult#empty()}.
 */
final class ShoutcastInfoTask extends TrackInfoTask<String> {

    ShoutcastInfoTask(OnMetadataReceiveListener listener) {
        super(listener);
    }

    @Override
    protected LoadResult doInBackground(String... uris) {
        try {
            URL stream = new URL(uris[0]);
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            HttpURLConnection connection = (HttpURLConnection) page.openConnection();
            // Shoutcast servers answer 7.html only to browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return parse(body.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return LoadResult.empty();
        }
    }

    /**
     * The page's body (between &lt;body&gt; and &lt;/body&gt; when present) without its tags, split
     * into the seven fields; the song title is the rest after the sixth comma.
     */
    static LoadResult parse(String html) {
        String lower = html.toLowerCase(Locale.US);
        int start = lower.indexOf("<body>");
        int end = lower.indexOf("</body>");
        String text = start >= 0 && end > start ? html.substring(start + 6, end) : html;
        String[] fields = text.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            return LoadResult.empty();
        }
        try {
            return new LoadResult(
                    Integer.parseInt(fields[0].trim()),
                    Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()),
                    Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()),
                    Integer.parseInt(fields[5].trim()),
                    fields[6].trim());
        } catch (NumberFormatException e) {
            return LoadResult.empty();
        }
    }
}
