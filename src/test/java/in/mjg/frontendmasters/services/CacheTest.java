/*
 * Tests that Cache entries survive a re-init until reset, and that Resource does not keep a URL
 * whose download ends early but requests it again. The second test runs a throwaway HTTP server on
 * loopback, on a daemon thread. It counts requests and promises 100 bytes on each one but sends
 * only six.
 */
package in.mjg.frontendmasters.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import in.mjg.frontendmasters.AppTestCase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CacheTest extends AppTestCase {

    @Test
    public void entriesSurviveARestartUntilReset() {
        Cache cache = Cache.getInstance();
        String url = "https://host.example/v2.4/m/courses/?limit=3";
        assertNull(cache.getJson(url));

        cache.putJson(url, (JSON) JSON.parse("{\"a\":1}"), null);
        // A null JSON is still stored: contains reports the key while getJson gives null.
        cache.putJson(url + "&empty", null, null);
        cache.putBytes("https://host.example/t.vtt", "WEBVTT".getBytes(), null);

        // Running init on the application again mimics a restart, so the reads below must come
        // from what init loads.
        cache.init(RuntimeEnvironment.getApplication());
        assertEquals(1, ((com.alibaba.fastjson.JSONObject) cache.getJson(url)).getIntValue("a"));
        assertTrue(cache.contains(url + "&empty"));
        assertNull(cache.getJson(url + "&empty"));
        assertEquals("WEBVTT", cache.getString("https://host.example/t.vtt"));

        cache.reset();
        assertFalse(cache.contains(url));
        assertNull(cache.getString("https://host.example/t.vtt"));
    }

    @Test
    public void aResourceWhoseBodyBreaksOffStaysPendingAndIsFetchedAgain() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 asks for any free port, and a backlog of 0 makes ServerSocket use its default.
        try (ServerSocket host = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            Thread answers = new Thread(() -> {
                while (true) {
                    try (Socket socket = host.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                        // Reads and drops request lines up to the blank line that ends the
                        // headers.
                        while (!in.readLine().isEmpty()) { }
                        requests.incrementAndGet();
                        OutputStream out = socket.getOutputStream();
                        // Content-Length says 100 but only six bytes follow, so the body breaks
                        // off when the try block closes the socket.
                        out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nWEBVTT".getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                    } catch (Exception closed) {
                        return;
                    }
                }
            });
            // As a daemon, a thread still blocked in accept cannot keep the JVM alive.
            answers.setDaemon(true);
            answers.start();
            String url = "http://" + host.getInetAddress().getHostAddress() + ":" + host.getLocalPort() + "/t.vtt";
            Resource.getInstance().add(url);
            // A second request shows that the broken body was not kept and the fetch was tried
            // again.
            idleUntil("a second try", () -> requests.get() > 1);
            assertFalse(Resource.getInstance().contains(url));
            Resource.getInstance().remove(url);
        }
    }
}
