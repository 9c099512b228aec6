/*
 * Builds the JSON for a comment-reply push and posts it over HTTP to the send endpoint. getSendUrl
 * picks the endpoint on the caller's thread. The request itself runs on a new thread per call, so
 * callers never block and get no result back.
 */
package com.aw.amirsiddique.recyclerview.util;

import android.content.Context;
import android.util.Log;

import com.aw.amirsiddique.recyclerview.models.FirebaseComment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one push message to one device through the messaging send endpoint: an HTTP POST of
 * {"to": token, "data": {...}}. The endpoint is the system property "firebase.messaging.send.url"
 * (which the messaging send server sets while it runs), else the preference "messaging_send_url".
 */
public class NotificationSender {

    /**
     * Tells a user that a comment they take part in got a reply. The data carries the keys that
     * MyFirebaseMessagingService reads for a comment message. The request runs off the main
     * thread; a failure is only logged.
     */
    public static void sendCommentReplyNotification(String token, Context context, FirebaseComment comment, String commentId) {
        // Built before the thread starts, so a JSON error stops the send without opening any
        // connection.
        final JSONObject message = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("title", "New reply on " + comment.getSymbol());
            data.put("body", comment.getUsername() + ": " + comment.getComment());
            data.put("comment", comment.getComment());
            data.put("symbol", comment.getSymbol());
            data.put("time", comment.getTime());
            // This key is spelled "uId", unlike the other fields; the receiver must read the same
            // spelling.
            data.put("uId", comment.getUid());
            data.put("username", comment.getUsername());
            data.put("commentId", commentId);
            message.put("to", token);
            message.put("data", data);
        } catch (JSONException e) {
            Log.e("NotificationSender", "Could not build the message", e);
            return;
        }
        // When neither source is set the URL is empty, so new URL throws MalformedURLException
        // inside the thread and the failure is only logged.
        final String sendUrl = getSendUrl(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(sendUrl).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // Connecting and reading are each bounded to ten seconds.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(message.toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                    // Integer division keeps the hundreds digit: 204 gives 2 and passes, while 404
                    // gives 4 and is logged. The response body is never read.
                    int code = connection.getResponseCode();
                    if (code / 100 != 2) {
                        Log.e("NotificationSender", "Send failed with HTTP " + code);
                    }
                } catch (Exception e) {
                    Log.e("NotificationSender", "Send failed", e);
                } finally {
                    // connection stays null if openConnection threw, hence the check.
                    if (connection != null)
                        connection.disconnect();
                }
            }
        }).start();
    }

    private static String getSendUrl(Context context) {
        String url = System.getProperty("firebase.messaging.send.url");
        // The system property wins; the preference is read only when the property is missing or
        // empty.
        if (url == null || url.equals("")) {
            url = SharedPreferenceManager.getDataFromSharedPreferences(context, "messaging_send_url");
        }
        return url;
    }
}
