/*
 * Gives the job tests one place to clear shared state, run the main looper, read database values
 * and turn a RecyclerView's rows into strings. The database, auth, analytics, messaging and
 * billing objects are process-wide singletons that outlive a test, so reset must run first in each
 * test. idle then runs what the screens post, and rows lays the list out before reading it.
 */
package com.aw.amirsiddique.recyclerview;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.TestStore;
import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Shared by the job tests: resets the stand-ins, seeds the database, runs the main looper, reads rows. */
public final class AppTestSupport {
    private AppTestSupport() {}

    /** Empties every stand-in, then seeds the database with the given JSON (null for none). */
    public static void reset(String json) {
        // The database is emptied before loading, so a seed never merges with the previous test's
        // data.
        FirebaseDatabase.getInstance().reset();
        if (json != null) FirebaseDatabase.getInstance().loadJson(json);
        FirebaseAuth.getInstance().reset();
        FirebaseAnalytics.clearLoggedEvents();
        FirebaseMessaging.getInstance().reset();
        TestStore.reset();
        // Audience Network's dex is not in this build: its fallback mode keeps the SDK from trying to
        // load it and from reporting that over the network.
        DynamicLoaderFactory.setFallbackMode(true);
        try { // FileProvider keeps each authority's root (the files dir) in a static cache; each test has its own dir.
            // The private static field is reached by reflection; if it can't be read, the test
            // fails at once with a RuntimeException instead of running with another test's roots.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs what is posted to the main looper now and within the next few seconds. */
    public static void idle() {
        // Six steps of 500 ms advance the looper clock 3 s, running delayed posts in order; work
        // delayed beyond that stays queued.
        for (int i = 0; i < 6; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    public static Object read(String path) {
        // Reads the value at a slash-separated path; the tests cast nodes to Map and compare
        // numbers as Long or Number.
        return FirebaseDatabase.getInstance().readValue(path);
    }

    /** The texts of each row that the RecyclerView shows, one string per row ("a | b | c"). */
    public static List<String> rows(RecyclerView list) {
        // An exact height of 20000 px makes the list bind far more rows than a phone screen would,
        // so long lists are read whole instead of only the first screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getChildAt(i), row);
            // A row with no visible text still adds an empty string, so the list's size always
            // equals the number of bound children.
            rows.add(row.toString());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden subtree adds nothing to the row.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            if (out.length() > 0) out.append(" | ");
            out.append(((TextView) view).getText().toString().replace('\n', ' '));
        }
        // Children are visited in index order, so a row's texts join in the order the layout
        // declares them, for example "HBL | 168.4".
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
