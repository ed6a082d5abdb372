/*
 * Starts a local Firebase-compatible database server once per JVM and points the app at it through
 * the system property that AppConstants.getFirebaseUrl reads. It can also point the app at an
 * address where nothing listens. It also advances the Robolectric main looper until a condition
 * holds.
 */
package com.lantaren.locationreminder;

import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests: the database stand-in from stubs/firebase, and waiting for work that
 * reports through the main looper.
 */
public final class TestHost {

    private static final String URL_PROPERTY = "locationreminder.firebase.url";
    /**
     * Set once the server is up, so later calls in the same JVM reuse its URL instead of starting
     * another server.
     */
    private static final String STARTED_PROPERTY = "locationreminder.standin.url";
    /** The address the build sets, where nothing answers. */
    private static final String NO_DATABASE = "http://127.0.0.1:1/Apps/DestinationAlarm/";

    /** Starts the stand-in server once for this JVM and points the app at it. */
    public static synchronized void useDatabaseStandIn() throws Exception {
        String url = System.getProperty(STARTED_PROPERTY);
        if (url == null) {
            int port;
            // Binding port 0 lets the operating system choose a free port, which is released again
            // before the server takes it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            File dir = new File("stubs/firebase");
            final Process server = new ProcessBuilder(new File(dir, "node_modules/.bin/firebase-server").getAbsolutePath(),
                    "-p", "" + port, "-a", "127.0.0.1", "-n", "127.0.0.1:" + port, "-f", "data.json")
                    .directory(dir).redirectErrorStream(true).redirectOutput(new File("target/firebase-server.log")).start();
            // Stops the server when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            long end = System.currentTimeMillis() + 10000;
            // Polls every 50 ms for up to ten seconds, and fails early if the server process has
            // already exited.
            while (!listening(port)) {
                assertTrue("stand-in server did not start", System.currentTimeMillis() < end && server.isAlive());
                Thread.sleep(50);
            }
            url = "http://127.0.0.1:" + port + "/Apps/DestinationAlarm/";
            System.setProperty(STARTED_PROPERTY, url);
        }
        // Set on every call, so it also reverses an earlier useNoDatabase.
        System.setProperty(URL_PROPERTY, url);
    }

    /** Points the app where no database answers, for tests that run on stored data alone. */
    public static void useNoDatabase() {
        System.setProperty(URL_PROPERTY, NO_DATABASE);
    }

    private static boolean listening(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs the main-looper tasks queued so far; the sleep gives background threads
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
