/*
 * Fetches network time once per getDate call. A new thread runs queryTime, which sends one 48-byte
 * request, checks the reply and returns epoch milliseconds. getDate formats that value and posts
 * the string, or the exception, back to the main thread. Only the constants are shared between
 * calls, so calls can overlap.
 */
package com.aw.amirsiddique.recyclerview.util;

import android.os.Handler;
import android.os.Looper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Asks an SNTP server for the current time over UDP. The server is read from the system
 * properties "sntp.host" (default time.google.com) and "sntp.port" (default 123). The query runs
 * on a background thread and the listener is called on the main thread.
 */
public class SNTPClient {

    /**
     * Exactly one of the two methods runs for each getDate call, always on the main thread.
     */
    public interface Listener {
        void onTimeReceived(String time);

        void onError(Exception ex);
    }

    /**
     * Receive timeout; with no reply, socket.receive throws and the listener gets onError.
     */
    private static final int TIMEOUT_MS = 10000;
    // Seconds from 1900-01-01 (the NTP epoch) to 1970-01-01
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    /**
     * Hands the server time to the listener as "yyyy-MM-dd'T'HH:mm:ssZ" in the given time zone,
     * e.g. 2022-06-22T19:04:05+0500 for Asia/Karachi.
     */
    public static void getDate(final TimeZone timeZone, final Listener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Integer.getInteger returns the default 123 when the property is missing or
                    // not a number.
                    final long time = queryTime(System.getProperty("sntp.host", "time.google.com"),
                            Integer.getInteger("sntp.port", 123));
                    // Locale.US keeps the digits ASCII whatever the device locale is.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                    formatter.setTimeZone(timeZone);
                    final String formatted = formatter.format(new Date(time));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTimeReceived(formatted);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * One client request (version 3, mode 3). Returns the server's time in epoch milliseconds,
     * corrected by half the round trip.
     */
    private static long queryTime(String host, int port) throws Exception {
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(TIMEOUT_MS);
            // The same buffer receives the reply, overwriting the request.
            byte[] buffer = new byte[48];
            buffer[0] = 0x1B;
            long requestTime = System.currentTimeMillis();
            // Written at offset 40 as the request's transmit time.
            writeTimestamp(buffer, 40, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), port));
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTime = System.currentTimeMillis();
            if (response.getLength() < 48) {
                throw new IllegalStateException("SNTP reply too short: " + response.getLength() + " bytes");
            }
            // The mode is the low three bits of byte 0, and the stratum is the whole of byte 1.
            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            if ((mode != 4 && mode != 5) || stratum == 0 || stratum > 15) {
                throw new IllegalStateException("SNTP reply refused: mode " + mode + ", stratum " + stratum);
            }
            // The server copies our transmit time into its originate field (offset 24).
            long originateTime = readTimestamp(buffer, 24);
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);
            if (transmitTime == 0) {
                throw new IllegalStateException("SNTP reply has no transmit time");
            }
            // Worked example in ms: originate 1000, receive 1600, transmit 1610 and response 1020
            // give (600 + 590) / 2 = 595, so 1020 + 595 = 1615 is returned.
            long offset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            return responseTime + offset;
        } finally {
            socket.close();
        }
    }

    // NTP timestamps: 32 bits of seconds since 1900, then 32 bits of fraction of a second.
    private static long readTimestamp(byte[] buffer, int offset) {
        // Zero in both halves means the field is empty and maps to 0, which queryTime rejects for
        // the transmit time.
        long seconds = readUnsigned32(buffer, offset);
        long fraction = readUnsigned32(buffer, offset + 4);
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        // The fraction counts 1/2^32 of a second, so 0x80000000 becomes 500 ms.
        return (seconds - OFFSET_1900_TO_1970) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        // Only the top byte is widened to long before shifting; the lower shifts stay below 2^24
        // and cannot turn negative.
        return ((long) (buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
                | ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
    }

    private static void writeTimestamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000 + OFFSET_1900_TO_1970;
        // The inverse of readTimestamp's fraction: 500 ms becomes 0x80000000.
        long fraction = (time % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            // Big-endian: i = 0 writes the top byte, and the byte cast keeps the low 8 bits of
            // each shift.
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
