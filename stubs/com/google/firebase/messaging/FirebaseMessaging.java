// Stand-in for the Firebase Cloud Messaging client: keeps this device's topic subscriptions and
// hands messages (and a newly made token) to the app's messaging service. A FirebaseMessagingService
// registers itself in onCreate; until one has, messages wait in a queue. Delivery happens on the main
// thread. Messages arrive from MessagingSendServer (addressed to this device's token or to a
// subscribed "/topics/NAME"), or from a test calling deliver(RemoteMessage). Tests call reset().
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<>();
    private final List<FirebaseMessagingService> services = new ArrayList<>();
    /** Messages (RemoteMessage) and new tokens (String) waiting for a service. */
    private final List<Object> pending = new ArrayList<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        synchronized (this) {
            // Topic names are stored unchecked, while Firebase rejects names outside
            // [a-zA-Z0-9-_.~%]{1,900}.
            topics.add(topic);
        }
        return done();
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        synchronized (this) {
            topics.remove(topic);
        }
        return done();
    }

    /** Test hook: the topics this device is subscribed to. */
    public synchronized Set<String> getSubscribedTopics() {
        return new LinkedHashSet<>(topics);
    }

    /** Test hook: drops the topics, the queue and the registered services. */
    public synchronized void reset() {
        topics.clear();
        pending.clear();
        services.clear();
    }

    /** Hands a message to the app's messaging service (onMessageReceived), or queues it. */
    public void deliver(RemoteMessage message) {
        dispatch(message);
    }

    /** Delivers the message if it is addressed to this device's token or to a subscribed topic. */
    public boolean deliverIfAddressed(RemoteMessage message) {
        String to = message.getTo();
        boolean mine;
        if (to != null && to.startsWith("/topics/")) {
            synchronized (this) {
                mine = topics.contains(to.substring("/topics/".length()));
            }
        } else {
            mine = to != null && to.equals(FirebaseInstanceId.getInstance().getToken());
        }
        if (mine) dispatch(message);
        return mine;
    }

    /** Called by the instance ID stand-in when it makes this install's token (onNewToken). */
    public void deliverNewToken(String token) {
        dispatch(token);
    }

    synchronized void register(FirebaseMessagingService service) {
        services.add(service);
        for (Object event : pending) post(service, event);
        pending.clear();
    }

    synchronized void unregister(FirebaseMessagingService service) {
        services.remove(service);
    }

    private synchronized void dispatch(Object event) {
        if (services.isEmpty()) pending.add(event);
        for (FirebaseMessagingService service : services) post(service, event);
    }

    private static void post(final FirebaseMessagingService service, final Object event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (event instanceof RemoteMessage) service.onMessageReceived((RemoteMessage) event);
                else service.onNewToken((String) event);
            }
        });
    }

    private static Task<Void> done() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }
}
