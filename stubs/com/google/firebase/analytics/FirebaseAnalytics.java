// Stand-in for Firebase Analytics: logEvent keeps each event in memory, in order, and nothing
// leaves the app. Tests read them with FirebaseAnalytics.getLoggedEvents() and empty the list with
// clearLoggedEvents().
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final List<LoggedEvent> events = new ArrayList<>();
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        // The first context a Firebase part gets lets the instance ID keep its token per install.
        FirebaseInstanceId.init(context);
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            // Any name is kept here without a check, while the real logEvent drops events whose
            // names break its rules (length, characters, reserved prefixes) and logs an error.
            events.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
        }
    }

    /** Test hook: the events logged so far, oldest first. */
    public static List<LoggedEvent> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Test hook. */
    public static void clearLoggedEvents() {
        synchronized (events) {
            events.clear();
        }
    }

    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
