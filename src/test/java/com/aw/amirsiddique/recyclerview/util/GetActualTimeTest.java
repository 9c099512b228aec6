/*
 * Checks GetActualTime, which is started with execute(url) and hands the fetched page text, or a
 * fixed error string, to onDownloadComplete. A local HttpServer on a free port serves the page for
 * each test and is stopped afterwards. fetch() runs one request and waits for its callback, and
 * the tests compare what comes back for a good path, a missing path, a URL without a scheme and a
 * port with nothing listening.
 */
package com.aw.amirsiddique.recyclerview.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aw.amirsiddique.recyclerview.interfaces.OnCompleteListener;
import com.aw.amirsiddique.recyclerview.models.ProfileData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GetActualTimeTest {
    private HttpServer server;
    private String host;

    /** A time page on 127.0.0.1: /time gives two lines, anything else 404. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "2026-12-16\n14:30:00 PKT\n".getBytes(StandardCharsets.UTF_8);
            boolean found = exchange.getRequestURI().getPath().equals("/time");
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String fetch(String url) throws InterruptedException {
        // A one-element array lets the anonymous listener hand its result back out.
        String[] result = new String[1];
        new GetActualTime(RuntimeEnvironment.getApplication(), new OnCompleteListener() {
            @Override
            public void onDownloadComplete(String data) {
                result[0] = data;
            }

            @Override
            public void onDataLoaded(ProfileData data) {
            }
        }).execute(url);
        // Waits up to 400 times 25 ms, which is 10 seconds, running the main looper each time so
        // the callback can be delivered. A null return means no result arrived in time.
        for (int i = 0; i < 400 && result[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void givesThePageBodyWithItsLinesJoined() throws Exception {
        // The two lines are joined with no separator, and the final newline is dropped.
        assertEquals("2026-12-1614:30:00 PKT", fetch(host + "/time"));
    }

    @Test
    public void failuresGiveTheirFixedStrings() throws Exception {
        assertEquals("error on fetching", fetch(host + "/missing"));
        // An address with no scheme cannot be parsed as a URL.
        assertEquals("malformed URL", fetch("127.0.0.1/time"));
        int closedPort;
        // Binding and then closing a socket leaves a port with no listener, so the connection
        // fails and is reported as an io exception.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("io exception", fetch("http://127.0.0.1:" + closedPort + "/time"));
    }
}
