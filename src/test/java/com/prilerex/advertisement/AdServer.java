/*
 * Serves fixed replies for the ad tests from a JDK HttpServer on a free local port. Tests register
 * a body per path with put, and optionally a status, then read the request log. settings, culture
 * and entry build the settings XML. settle drives the main looper and the ad worker threads until
 * both are quiet.
 */
package com.prilerex.advertisement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.prilerex.advertisement.asynctask.BaseAsyncTask;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A local HTTP server on 127.0.0.1 serving what a test puts, and the ad tests' settings and waits. */
public class AdServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    /**
     * Holds each request's path plus query string in arrival order; it is a copy-on-write list
     * because the server thread appends while the test reads.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public AdServer() throws IOException {
        // Port 0 lets the system pick a free port; url reads the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestURI().toString());
            byte[] body = bodies.getOrDefault(path, new byte[0]);
            // An explicit status wins; otherwise a registered path gets 200 and any other path 404
            // with no body.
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

    /**
     * Leaves any status set earlier for the same path in place, since statuses is not touched
     * here.
     */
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
        return put(path, 200, Files.readAllBytes(new File("stubs/adserver", file).toPath()));
    }

    /** An AE ad reply whose image is served at imagePath. */
    public String aeReply(String href, String imagePath) {
        // The image address is absolute on this server, so the ad code fetches the image here too.
        return "<AdResponse><Ad Href=\"" + href + "\" ImageUrl=\"" + url(imagePath) + "\"/></AdResponse>";
    }

    /** Ad settings in AdHandler's form, with Interval 30 and IntervalAfterFailed 10. */
    public static String settings(String fullAdServer, String cultures) {
        return "<AdSettings><Common Interval=\"30\" IntervalAfterFailed=\"10\"/><FullAd AppID=\"full\" Server=\""
                + fullAdServer + "\"/>" + cultures + "</AdSettings>";
    }

    public static String culture(String name, String... entries) {
        return "<AdCultureDescriptor CultureName=\"" + name + "\">" + String.join("", entries) + "</AdCultureDescriptor>";
    }

    /**
     * Builds one Probabilities entry with a single Dimension of the given width, height 50, AppID
     * app and SecondaryID key. A width other than 320 gives a size the 320x50 banner never
     * requests.
     */
    public static String entry(String adType, int probability, String server, int retry, String alternate, int width) {
        return "<Probabilities Probability=\"" + probability + "\" AdType=\"" + adType + "\" Server=\"" + server
                + "\" Retry=\"" + retry + "\" AlternateAdType=\"" + alternate + "\"><Dimension Width=\"" + width
                + "\" Height=\"50\" AppID=\"app\" SecondaryID=\"key\"/></Probabilities>";
    }

    /** Writes the local settings file that PrilerexAdertisement.init reads first. */
    public static void writeLocalSettings(String xml) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ad/ad.xml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.getBytes());
    }

    /** A device whose only browser is another one than the stock browser: the view of url resolves there alone. */
    public static void withoutTheStockBrowser(String url) {
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, starting an intent that no activity resolves throws, so only
        // the browser registered below can open url.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    /** Runs the main looper and the ad tasks until no task is left and nothing is due (delayed messages stay queued). */
    public static void settle() throws InterruptedException {
        // joined starts true, so one pass always runs. Passes repeat while a task thread was found
        // or the looper still has due work, since each round can leave new work for the other.
        boolean joined = true;
        while (joined || !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).idle();
            joined = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof BaseAsyncTask) {
                    // Each task thread is waited on for at most 20 s.
                    thread.join(20000);
                    joined = true;
                }
            }
        }
    }

    @Override
    public void close() {
        // Stops at once, with no grace period for open exchanges.
        server.stop(0);
    }
}
