// Stand-in for Firebase Cloud Messaging's message: addressee, sender, string data and an optional
// notification block (title, body). Tests build one with the Builder; setNotification is a
// stand-in addition so a test can give the block that MessagingSendServer reads from its JSON.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String to;
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    RemoteMessage(String to, String from, Map<String, String> data, Notification notification) {
        this.to = to;
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notification;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * Firebase's Notification also carries icon, sound, tag, color and click action; only title
     * and body exist here.
     */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {
        private final String to;
        private final Map<String, String> data = new HashMap<>();
        private Notification notification;

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public Builder setNotification(String title, String body) {
            notification = new Notification(title, body);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, null, data, notification);
        }
    }
}
