/*
 * Test support that runs stubs/backend.py as a child process and talks to it. restart() picks a
 * free port once per JVM and publishes it as system properties. It then starts the script, waits
 * for a first line containing "listening", and has a daemon thread copy every later line into a
 * shared buffer. smsCode() searches that buffer, idle() and waitFor() pump the Robolectric main
 * looper while replies arrive, and api() makes one HTTP call directly. stop() ends the process so
 * the next restart can bind the same port.
 */
package com.torsavio;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/** Runs stubs/backend.py for the tests: one port for the whole JVM, fresh state per test class. */
public final class Backend {

    private static final String PORT_KEY = "torsavio.test.port";
    private static Process process;
    /**
     * A StringBuffer, because the reader thread appends to it while test code reads it through
     * toString().
     */
    private static final StringBuffer output = new StringBuffer();

    private Backend() {
    }

    /** Starts the stand-in with its seed data, stopping the one a former test class left. */
    public static synchronized void restart() throws Exception {
        // The previous process is stopped and waited for first, so its port is released before the
        // new process binds it.
        stop();
        String port = System.getProperty(PORT_KEY);
        if (port == null) {
            // Port 0 lets the system pick a free port. The socket is closed at once so the script
            // can bind that port, and later test classes in the same JVM find the property already
            // set and reuse it.
            try (ServerSocket s = new ServerSocket(0)) {
                port = String.valueOf(s.getLocalPort());
            }
            System.setProperty(PORT_KEY, port);
            System.setProperty("torsavio.server", "http://127.0.0.1:" + port);
        }
        // Clearing the buffer keeps SMS lines from an earlier test class out of smsCode.
        output.setLength(0);
        // stderr is merged into stdout, so error output also reaches the buffer and only one pipe
        // has to be drained.
        process = new ProcessBuilder("python3", "stubs/backend.py", port).redirectErrorStream(true).start();
        final BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // readLine blocks until the script prints its first line. It returns null if the process
        // ends without printing, which also fails the start.
        String first = reader.readLine();
        if (first == null || !first.contains("listening")) {
            throw new IllegalStateException("backend did not start: " + first);
        }
        // Draining stdout continuously keeps the script from blocking on a full pipe. The loop
        // ends when the process closes its output.
        Thread t = new Thread(() -> {
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                }
            } catch (Exception ignored) {
            }
        });
        // A daemon thread does not keep the JVM running after the tests end.
        t.setDaemon(true);
        t.start();
    }

    public static synchronized void stop() throws Exception {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }

    /** The last code the stand-in "sent" by SMS to this phone, waiting for it up to five seconds. */
    public static String smsCode(String phone) throws InterruptedException {
        // The last match wins: with the lines "SMS 13800000002 1111" and "SMS 13800000002 2222"
        // the result is 2222.
        Pattern p = Pattern.compile("SMS " + phone + " (\\d+)");
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            Matcher m = p.matcher(output.toString());
            String code = null;
            while (m.find()) {
                code = m.group(1);
            }
            if (code != null) {
                return code;
            }
            // Idling rather than plain sleeping lets the app's main-thread work go on while the
            // test waits, checking about every 100 ms.
            idle(100);
        }
        throw new AssertionError("no SMS for " + phone);
    }

    /** Idles the main looper while network replies come in. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The do-while idles at least once even for 0 ms. The final idle after the loop handles
        // replies that arrived during the last sleep.
        do {
            ShadowLooper.idleMainLooper();
            // The 20 ms sleeps give background threads time to post their results to the main
            // looper.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** Idles until the condition holds, failing after ten seconds. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the first idle, so a condition that already holds
        // returns at once. The timeout is checked only after a failed check.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** One call on the stand-in as a client makes it, body (JSON text or object) or null; returns the reply envelope. */
    public static JSONObject api(String method, String path, String userId, Object body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                System.getProperty("torsavio.server") + "/mobile/api/" + path).openConnection();
        c.setRequestMethod(method);
        // The UserID header is sent with every call, even when the body is null.
        c.setRequestProperty("UserID", userId);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                // body.toString() covers both a JSON string and a JSONObject, sent as UTF-8.
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws from getInputStream for error status codes, so only successful
        // replies reach the parser. The \A delimiter makes next() return the whole body as one
        // token, and an empty body makes it throw.
        try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            return new JSONObject(sc.useDelimiter("\\A").next());
        }
    }
}
