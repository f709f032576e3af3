/*
 * Base class for the sync tests. Each test gets the Robolectric App, its files folder as assets,
 * and a temporary folder served over HTTP on the port and path of BuildConfig.SERVER_URL. Every
 * sample file is copied into the served folder at setup, and tests change what is served by
 * deleting files there or by adding paths to cut. Helpers copy, read and write files, and Recorder
 * collects callback events and lets a test wait for the closing call.
 */
package com.bradario.ifm;

import static org.junit.Assert.assertTrue;

import com.bradario.ifm.util.DownloadHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Serves a copy of the sample assets in stubs/ at BuildConfig.SERVER_URL (404 for a missing file,
 * 304 when the file is not newer than If-Modified-Since, half the file and a dropped connection for
 * a path in cut) to the App that Robolectric created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SyncTestCase {

    /**
     * The sample tree: top-level JSON files plus the media and documents in subfolders.
     */
    static final Path SAMPLE = Paths.get("stubs/assets");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected App app;
    protected File assets;
    protected File served;
    /**
     * Synchronized because the server's handler thread reads it while the test thread changes it.
     */
    protected final Set<String> cut = Collections.synchronizedSet(new HashSet<>());
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        app = (App) RuntimeEnvironment.getApplication();
        assets = app.getFilesDir();
        served = temp.newFolder();
        // A full copy including subfolders, so tests can delete from it without touching the
        // samples.
        copy(SAMPLE, served.toPath(), false);
        URI url = URI.create(BuildConfig.SERVER_URL);
        // Bound to loopback on the URL's port so requests to BuildConfig.SERVER_URL reach it. A
        // backlog of 0 lets the system pick the queue size.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            // Removes the context path so the rest of the request path maps to a file below
            // served.
            String path = exchange.getRequestURI().getPath().substring(url.getPath().length());
            File file = new File(served, path);
            String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else if (since != null && file.lastModified() / 1000 <= DateTimeFormatter.RFC_1123_DATE_TIME.parse(since, Instant::from).getEpochSecond()) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                if (cut.contains(path)) {
                    // A length of 0 means a chunked body, so the client only finds the body short
                    // when the connection drops.
                    exchange.sendResponseHeaders(200, 0);
                    exchange.getResponseBody().write(body, 0, body.length / 2);
                    exchange.getResponseBody().flush();
                    // Throwing skips exchange.close, so the server aborts the exchange and the
                    // client's read fails mid-transfer.
                    throw new IOException("connection dropped");
                }
                // Sending the real length lets the client compute progress percentages.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Ends the 404 and 304 replies, which were sent with no body (-1).
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Copies the files below from to the same place below to; with jsonOnly, the top-level JSON
     * files only, as JsonSync leaves them in the app's files folder.
     */
    static void copy(Path from, Path to, boolean jsonOnly) throws IOException {
        // Files.list yields only the top-level entries, while Files.walk also goes through every
        // subfolder.
        try (Stream<Path> files = jsonOnly ? Files.list(from) : Files.walk(from)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                if (jsonOnly && !file.toString().endsWith(".json"))
                    continue;
                Path target = to.resolve(from.relativize(file).toString());
                // Creates subfolders such as docs first. Files.copy without options fails when the
                // target already exists, so copying into the same place twice throws.
                Files.createDirectories(target.getParent());
                Files.copy(file, target);
            }
        }
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Records the states and the closing calls that a sync reports, in order.
     */
    static class Recorder implements DownloadHelper.SyncCallback, DownloadHelper.BaseSyncCallback {

        /**
         * Synchronized because the callbacks arrive on sync threads.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * The last percent reported, volatile so the test thread sees the latest value.
         */
        volatile int progress;
        /**
         * Released by the first closing call. Later closing calls still add events but do not
         * change what await waits for.
         */
        private final CountDownLatch closed = new CountDownLatch(1);

        @Override
        public void onSyncState(String state) {
            events.add(state);
        }

        @Override
        public void onSyncState(String group, String state) {
            events.add(group + ": " + state);
        }

        @Override
        public void onUpdateProgress(int progress) {
            this.progress = progress;
        }

        @Override
        public void onSyncDone() {
            close("done");
        }

        @Override
        public void onSyncFailed() {
            close("failed");
        }

        @Override
        public void onBaseSyncDone() {
            close("base done");
        }

        @Override
        public void onProductSyncDone() {
            close("products done");
        }

        @Override
        public void onAssetsSyncDone(boolean updated) {
            close("assets done, updated " + updated);
        }

        private void close(String event) {
            // The event is added before the countdown, so await always finds it in the list.
            events.add(event);
            closed.countDown();
        }

        /**
         * Waits for the closing call and returns it.
         */
        String await() throws InterruptedException {
            // Fails the test if no closing call comes within 20 seconds.
            assertTrue("no closing call", closed.await(20, TimeUnit.SECONDS));
            // Returns the last recorded event.
            return events.get(events.size() - 1);
        }

        /**
         * Lets a test check that no closing call came within the time given.
         */
        boolean closedWithin(long millis) throws InterruptedException {
            return closed.await(millis, TimeUnit.MILLISECONDS);
        }
    }
}
