// Stand-in for the Firebase Cloud Messaging send endpoint: a small HTTP server on 127.0.0.1 of this
// machine, started by a test (or the app's settings) with MessagingSendServer.start(port); port 0
// takes a free port. Its URL is getUrl(), also put in the system property
// "firebase.messaging.send.url" while it runs.
//
// Format (one message per request):
//   POST /fcm/send
//   Content-Type: application/json; charset=utf-8     (other headers, e.g. Authorization, are ignored)
//   {"to": "<device token>" or "/topics/<topic>",     required
//    "data": {"key": "value", ...},                   optional; values are taken as strings
//    "notification": {"title": "...", "body": "..."}, optional
//    "from": "..."}                                   optional; a topic message comes from its "/topics/<topic>"
//   200 {"message_id": <n>, "delivered": true|false}  delivered: it was for this device's
//        FirebaseInstanceId token or a topic this device subscribed to, and went to the app's
//        FirebaseMessagingService.onMessageReceived
//   400 {"error": "..."} for a body that is not such JSON; 404 for another method or path.
// Every accepted message is kept, in order, for getReceived().
package com.google.firebase.messaging;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MessagingSendServer {

    public static final String URL_PROPERTY = "firebase.messaging.send.url";
    public static final String PATH = "/fcm/send";

    private final ServerSocket socket;
    private final List<RemoteMessage> received = new ArrayList<>();
    private volatile boolean running = true;

    private MessagingSendServer(ServerSocket socket) {
        this.socket = socket;
    }

    public static MessagingSendServer start(int port) throws IOException {
        final MessagingSendServer server = new MessagingSendServer(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                server.serve();
            }
        }, "messaging-send-server");
        thread.setDaemon(true);
        thread.start();
        System.setProperty(URL_PROPERTY, server.getUrl());
        return server;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    /** Every message accepted so far, whoever it was for. */
    public List<RemoteMessage> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        running = false;
        if (getUrl().equals(System.getProperty(URL_PROPERTY))) System.clearProperty(URL_PROPERTY);
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void serve() {
        while (running) {
            try (Socket client = socket.accept()) {
                client.setSoTimeout(10000);
                handle(client);
            } catch (IOException | RuntimeException e) {
                if (!running) return;
            }
        }
    }

    private void handle(Socket client) throws IOException {
        InputStream in = new BufferedInputStream(client.getInputStream());
        String requestLine = readLine(in);
        if (requestLine == null) return;
        String[] parts = requestLine.split(" ");
        int length = 0;
        boolean chunked = false;
        for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
            String h = header.toLowerCase(Locale.ROOT);
            // FCM's legacy endpoint answers 401 without a valid server key; this one checks no
            // Authorization header at all.
            if (h.startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
            if (h.startsWith("transfer-encoding:") && h.contains("chunked")) chunked = true;
        }
        byte[] body = chunked ? readChunked(in) : readBytes(in, length);
        String path = parts.length > 1 ? parts[1].split("\\?")[0] : "";
        int status;
        String reply;
        if (!"POST".equals(parts[0]) || !PATH.equals(path)) {
            status = 404;
            reply = "{\"error\":\"POST " + PATH + " only\"}";
        } else {
            try {
                RemoteMessage message = parse(new String(body, StandardCharsets.UTF_8));
                int id;
                synchronized (received) {
                    received.add(message);
                    // FCM returns opaque message ids; here message_id is just the 1-based position
                    // of the message in getReceived().
                    id = received.size();
                }
                boolean delivered = FirebaseMessaging.getInstance().deliverIfAddressed(message);
                status = 200;
                reply = "{\"message_id\":" + id + ",\"delivered\":" + delivered + "}";
            } catch (JSONException e) {
                status = 400;
                reply = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
            }
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        OutputStream os = client.getOutputStream();
        os.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : status == 400 ? " Bad Request" : " Not Found")
                + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + out.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        os.write(out);
        os.flush();
    }

    private static RemoteMessage parse(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // FCM's legacy API also accepts "registration_ids" or "condition" as the addressee; here a
        // body without "to" gets 400.
        String to = o.getString("to");
        Map<String, String> data = new HashMap<>();
        JSONObject d = o.optJSONObject("data");
        if (d != null) {
            for (Iterator<String> it = d.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!d.isNull(key)) data.put(key, String.valueOf(d.get(key)));
            }
        }
        JSONObject n = o.optJSONObject("notification");
        RemoteMessage.Notification notification = n == null ? null : new RemoteMessage.Notification(
                n.isNull("title") ? null : n.optString("title"), n.isNull("body") ? null : n.optString("body"));
        String from = to.startsWith("/topics/") ? to : (o.isNull("from") ? null : o.optString("from"));
        return new RemoteMessage(to, from, data, notification);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.write(c);
        }
        if (c == -1 && line.size() == 0) return null;
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n == -1) throw new IOException("Body ended early");
            read += n;
        }
        return body;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            String size = readLine(in);
            if (size == null) throw new IOException("Body ended early");
            int n = Integer.parseInt(size.split(";")[0].trim(), 16);
            if (n == 0) break;
            body.write(readBytes(in, n));
            readLine(in);
        }
        for (String trailer = readLine(in); trailer != null && !trailer.isEmpty(); trailer = readLine(in)) {
            // trailers are ignored
        }
        return body.toByteArray();
    }
}
