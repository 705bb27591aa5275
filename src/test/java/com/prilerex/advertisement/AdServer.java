package com.prilerex.advertisement;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** A local HTTP server on 127.0.0.1 serving what a test puts, and the test's wait on the main looper. */
public class AdServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestURI().toString());
            byte[] body = bodies.getOrDefault(path, new byte[0]);
            exchange.sendResponseHeaders(statuses.getOrDefault(path, bodies.containsKey(path) ? 200 : 404),
                    body.length == 0 ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public AdServer put(String path, String body) {
        bodies.put(path, body.getBytes());
        return this;
    }

    public AdServer put(String path, int status, byte[] body) {
        bodies.put(path, body);
        statuses.put(path, status);
        return this;
    }

    /** Puts one of the stand-in ad server's images (stubs/adserver). */
    public AdServer putImage(String path, String file) throws IOException {
        try (InputStream in = new java.io.FileInputStream("stubs/adserver/" + file)) {
            return put(path, 200, in.readAllBytes());
        }
    }

    /** An AE ad reply whose image is served at imagePath. */
    public String aeReply(String href, String imagePath) {
        return "<AdResponse><Ad Href=\"" + href + "\" ImageUrl=\"" + url(imagePath) + "\"/></AdResponse>";
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
