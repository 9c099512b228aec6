// Stand-in for the Firebase Realtime Database client: an in-process database holding one JSON-like
// tree. Writes change the tree at once and complete their Task on the main thread; value listeners
// get the current value, then every change at, below or above their location, on the main thread.
// The tree starts empty, or from the JSON file named by the system property
// "firebase.database.seed" (read at the first getInstance). Tests use reset(), loadJson(String),
// readValue(String) and denyAccess(String). ".info/serverTimeOffset" reads 0.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class FirebaseDatabase {

    public static final String SEED_PROPERTY = "firebase.database.seed";
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    /**
     * Only serverTimeOffset exists here, so ".info/connected" reads null in this stub, while
     * Firebase gives a boolean connection state there.
     */
    private static final Map<String, Object> INFO = Collections.<String, Object>singletonMap("serverTimeOffset", 0L);
    private static FirebaseDatabase instance;

    /** Lock for the tree, the registrations and the push-key state. */
    private final Object tree = new Object();
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final List<List<String>> denied = new ArrayList<>();
    private final Random random = new Random();
    private final int[] lastRandom = new int[12];
    private long lastPushTime = -1;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String seed = System.getProperty(SEED_PROPERTY);
            if (seed != null && !seed.isEmpty()) {
                try {
                    instance.root = TreeValues.parseJson(new String(Files.readAllBytes(new File(seed).toPath()), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new DatabaseException("Cannot read " + SEED_PROPERTY + " file " + seed + ": " + e);
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /**
     * The path is only split on '/', while Firebase throws DatabaseException for a path outside
     * .info that holds '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, TreeValues.join(Collections.<String>emptyList(), TreeValues.split(path)));
    }

    // ---- test hooks ----

    /** Empties the tree and drops every listener, without firing events. */
    public void reset() {
        synchronized (tree) {
            root = null;
            registrations.clear();
            denied.clear();
        }
    }

    /** Replaces the whole tree with the given JSON text, firing the listeners like a write. */
    public void loadJson(String json) {
        write(Collections.singletonList(Collections.<String>emptyList()), Collections.singletonList(TreeValues.parseJson(json)));
    }

    /** The value at a '/'-separated path, as getValue() would give it (null when absent). */
    public Object readValue(String path) {
        synchronized (tree) {
            return TreeValues.deepCopy(nodeAt(root, TreeValues.split(path)));
        }
    }

    /** An access rule: writes and reads at or below the path fail with "Permission denied". */
    public void denyAccess(String path) {
        synchronized (tree) {
            denied.add(TreeValues.split(path));
        }
    }

    // ---- used by DatabaseReference and Query ----

    /** The error of a read or write at the path, or null when the rules allow it. */
    DatabaseError accessError(List<String> path) {
        synchronized (tree) {
            for (List<String> d : denied) {
                if (path.size() >= d.size() && path.subList(0, d.size()).equals(d)) return new DatabaseError("Permission denied");
            }
            return null;
        }
    }

    private static Object nodeAt(Object root, List<String> path) {
        if (!path.isEmpty() && path.get(0).equals(".info")) return TreeValues.childAt(INFO, path.subList(1, path.size()));
        return TreeValues.childAt(root, path);
    }

    /** Sets each path to its (already normalized) value as one change, then fires the listeners. */
    Task<Void> write(List<List<String>> paths, List<Object> values) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        for (List<String> p : paths) {
            final DatabaseError error = accessError(p);
            if (error == null) continue;
            post(new Runnable() {
                @Override
                public void run() {
                    source.setException(error.toException());
                }
            });
            return source.getTask();
        }
        synchronized (tree) {
            Object old = root;
            Object next = root;
            for (int i = 0; i < paths.size(); i++) next = setIn(next, paths.get(i), 0, values.get(i));
            root = next;
            for (Registration r : registrations) {
                Object before = nodeAt(old, r.query.path), after = nodeAt(next, r.query.path);
                if (before == after) continue;
                Object view = r.query.apply(after);
                if (!Objects.equals(r.query.apply(before), view)) post(r, r.query.snapshot(view));
            }
        }
        // The Task succeeds right after the local change, while Firebase completes a write's Task
        // only once the server has committed it.
        post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    @SuppressWarnings("unchecked")
    private static Object setIn(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> copy = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<String, Object>();
        String key = path.get(i);
        Object child = setIn(copy.get(key), path, i + 1, value);
        if (child == null) copy.remove(key);
        else copy.put(key, child);
        return copy.isEmpty() ? null : copy;
    }

    DataSnapshot read(Query query) {
        synchronized (tree) {
            return query.snapshot(query.apply(nodeAt(root, query.path)));
        }
    }

    void addListener(Query query, final ValueEventListener listener) {
        final DatabaseError error = accessError(query.path);
        if (error != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(error);
                }
            });
            return;
        }
        Registration r = new Registration(query, listener);
        synchronized (tree) {
            registrations.add(r);
            post(r, read(query));
        }
    }

    void removeListener(Query query, ValueEventListener listener) {
        synchronized (tree) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if (r.listener == listener && r.query.sameAs(query)) {
                    it.remove();
                    return;
                }
            }
        }
    }

    /** Unique keys in time order: 8 characters of milliseconds, then 12 random ones. */
    String nextPushKey() {
        synchronized (tree) {
            long now = Math.max(System.currentTimeMillis(), lastPushTime);
            if (now == lastPushTime) {
                int i = lastRandom.length - 1;
                while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
                if (i >= 0) lastRandom[i]++;
            } else {
                lastPushTime = now;
                for (int i = 0; i < lastRandom.length; i++) lastRandom[i] = random.nextInt(64);
            }
            char[] key = new char[20];
            for (int i = 7; i >= 0; i--) {
                key[i] = PUSH_CHARS.charAt((int) (now % 64));
                now /= 64;
            }
            for (int i = 0; i < lastRandom.length; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
            return new String(key);
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Delivers a snapshot on the main thread, unless the registration was removed meanwhile. */
    private void post(final Registration r, final DataSnapshot snapshot) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (tree) {
                    if (!registrations.contains(r)) return;
                }
                r.listener.onDataChange(snapshot);
            }
        });
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
