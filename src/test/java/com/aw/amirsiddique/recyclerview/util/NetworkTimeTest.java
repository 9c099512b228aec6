/*
 * Runs a one-shot SNTP server on the loopback interface and points the time lookup at it through
 * the sntp.host and sntp.port system properties. Each test then calls NetworkTime.getNetworkTime
 * and waits for the string its listener receives. One reply carries a valid server time, which the
 * test expects rendered at +0500. The other uses stratum 0, and the test expects "error".
 */
package com.aw.amirsiddique.recyclerview.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aw.amirsiddique.recyclerview.interfaces.OnCompleteListener;
import com.aw.amirsiddique.recyclerview.models.ProfileData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class NetworkTimeTest {
    // 2026-12-16T09:30:00.500Z as an NTP timestamp: seconds since 1900, then a half second
    private static final long NTP_SECONDS = 1797413400L + 2208988800L;
    /**
     * Set by startResponder and closed in tearDown. Closing it also breaks the responder thread
     * out of a blocked receive. Every test must call startResponder first, because tearDown closes
     * this field without a check.
     */
    private DatagramSocket responder;

    /** An SNTP responder on 127.0.0.1 answering one request with the given stratum (0 = refusal). */
    private void startResponder(int stratum) throws Exception {
        // Port 0 lets the system pick a free port. The port is read back for sntp.port, so
        // repeated runs don't collide on a fixed number.
        responder = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        System.setProperty("sntp.host", "127.0.0.1");
        System.setProperty("sntp.port", String.valueOf(responder.getLocalPort()));
        // Serves exactly one request and then ends. It is a daemon, so a thread still blocked in
        // receive can't keep the JVM alive.
        Thread thread = new Thread(() -> {
            try {
                byte[] packet = new byte[48];
                DatagramPacket request = new DatagramPacket(packet, 48);
                responder.receive(request);
                byte[] reply = new byte[48];
                reply[0] = 0x1C; // version 3, mode 4 (server)
                reply[1] = (byte) stratum;
                System.arraycopy(packet, 40, reply, 24, 8); // originate = the client's transmit time
                // Offsets 32 and 40 are the receive and transmit timestamps, and both get the same
                // instant. Each starts with four big-endian seconds bytes (shifts 24, 16, 8, 0),
                // which is enough because NTP_SECONDS fits in 32 bits. Then comes a fraction whose
                // top byte 0x80 is 2^31/2^32, the half second; the other three fraction bytes stay
                // zero.
                for (int offset : new int[]{32, 40}) {
                    for (int i = 0; i < 4; i++) reply[offset + i] = (byte) (NTP_SECONDS >> (24 - 8 * i));
                    reply[offset + 4] = (byte) 0x80;
                }
                responder.send(new DatagramPacket(reply, 48, request.getSocketAddress()));
            } catch (Exception ignored) {
                // closed by the test
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @After
    public void tearDown() {
        responder.close();
        System.clearProperty("sntp.host");
        System.clearProperty("sntp.port");
    }

    private static String networkTime() throws InterruptedException {
        // The one-cell array lets the anonymous listener hand its value back, since a captured
        // local must be effectively final.
        String[] result = new String[1];
        NetworkTime.getNetworkTime(new OnCompleteListener() {
            @Override
            public void onDownloadComplete(String value) {
                result[0] = value;
            }

            @Override
            public void onDataLoaded(ProfileData data) {
            }
        });
        // Polls up to 400 times 25 ms, about 10 s. Each round idles the main looper so a result
        // posted to the main thread is delivered. On timeout it returns null, and the caller's
        // assertion fails on that.
        for (int i = 0; i < 400 && result[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void givesTheServersTimeInKarachi() throws Exception {
        startResponder(1);
        // The reply's half second doesn't appear in the result, and the hour is the server's UTC
        // hour moved five hours ahead to match the +0500 offset.
        assertEquals("2026-12-16T14:30:00+0500", networkTime());
    }

    @Test
    public void aRefusedRequestGivesError() throws Exception {
        // Stratum 0 marks a refused request, so the listener must get "error" instead of a time.
        startResponder(0);
        assertEquals("error", networkTime());
    }
}
