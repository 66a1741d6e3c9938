/*
 * Stand-in for an internet radio (Shoutcast-style) server, for the audio screen's live-stream
 * entry and its track info. It is not part of the app: no package serves such a station, so this
 * small program does. GET /stream sends each listener an endless 440 Hz tone (a WAV header, then
 * PCM in real time) with icy-style headers; GET /7.html answers the statistics page, counted from
 * its own connections: current listeners, stream status, peak listeners, max listeners, unique
 * listeners, bitrate (kbps), song title.
 *
 * Start: java -cp target/classes radio.RadioStation [port] [song title] [max listeners]
 */
package radio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RadioStation {
    public static final int DEFAULT_PORT = 8766;

    /** 8000 samples a second, 16-bit mono: 128 kbps. */
    private static final int SAMPLE_RATE = 8000;
    private static final int BYTES_PER_SAMPLE = 2;
    private static final int BITRATE_KBPS = SAMPLE_RATE * BYTES_PER_SAMPLE * 8 / 1000;
    /** A quarter of a second of sound per write. */
    private static final int CHUNK_MILLIS = 250;

    private final String songTitle;
    private final int maxListeners;
    private final Set<String> listenerAddresses = new HashSet<>();
    private int currentListeners;
    private int peakListeners;
    private HttpServer server;
    private ExecutorService executor;

    public RadioStation(String songTitle, int maxListeners) {
        this.songTitle = songTitle;
        this.maxListeners = maxListeners;
    }

    /** Listens on localhost; port 0 picks a free one (see {@link #getPort()}). */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/stream", this::stream);
        server.createContext("/7.html", this::statistics);
        // Each listener holds its own thread for as long as it listens.
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void statistics(HttpExchange exchange) throws IOException {
        String line;
        synchronized (this) {
            line = currentListeners + ",1," + peakListeners + "," + maxListeners + ","
                    + listenerAddresses.size() + "," + BITRATE_KBPS + "," + songTitle;
        }
        byte[] body = ("<html><body>" + line + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Counts the listener in while it stays connected; a full station answers 503. */
    private void stream(HttpExchange exchange) throws IOException {
        synchronized (this) {
            if (currentListeners >= maxListeners) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            currentListeners++;
            peakListeners = Math.max(peakListeners, currentListeners);
            listenerAddresses.add(exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.getResponseHeaders().set("icy-name", "Stand-in radio");
            exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE_KBPS));
            exchange.getResponseHeaders().set("icy-pub", "0");
            exchange.sendResponseHeaders(200, 0);
            out.write(wavHeader());
            byte[] chunk = toneChunk();
            while (!Thread.currentThread().isInterrupted()) {
                out.write(chunk);
                out.flush();
                Thread.sleep(CHUNK_MILLIS);
            }
        } catch (IOException | InterruptedException gone) {
            // The listener hung up, or the station stops.
        } finally {
            synchronized (this) {
                currentListeners--;
            }
            exchange.close();
        }
    }

    /** A WAV header whose sizes say "as long as it gets", as streamed WAV does. */
    private static byte[] wavHeader() {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(-1);
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE)
                .putInt(SAMPLE_RATE * BYTES_PER_SAMPLE).putShort((short) BYTES_PER_SAMPLE)
                .putShort((short) (BYTES_PER_SAMPLE * 8));
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(-1);
        return b.array();
    }

    /** 250 ms of a 440 Hz sine; 110 whole periods, so chunks join without a click. */
    private static byte[] toneChunk() {
        int samples = SAMPLE_RATE * CHUNK_MILLIS / 1000;
        ByteBuffer b = ByteBuffer.allocate(samples * BYTES_PER_SAMPLE).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE) * 8000));
        }
        return b.array();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String song = args.length > 1 ? args[1] : "Tone 440 Hz";
        int max = args.length > 2 ? Integer.parseInt(args[2]) : 32;
        RadioStation station = new RadioStation(song, max);
        station.start(port);
        System.out.println("Radio station on http://localhost:" + station.getPort()
                + "/stream, statistics at /7.html; Ctrl+C stops it.");
    }
}
