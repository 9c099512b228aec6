// Part of the stand-in for the Firebase Realtime Database client: a location in the in-process tree
// (a '/'-separated path) that can be written. Each write returns a Task completed on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, TreeValues.join(path, TreeValues.split(pathString)));
    }

    /** A child with a new unique key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        return child(db.nextPushKey());
    }

    /** The last path segment, or null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        return db.write(Collections.singletonList(path), Collections.singletonList(TreeValues.normalize(value)));
    }

    /** Sets each key (a relative path, may hold '/') to its value, as one change; other children stay. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        List<List<String>> paths = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            paths.add(TreeValues.join(path, TreeValues.split(e.getKey())));
            values.add(TreeValues.normalize(e.getValue()));
        }
        return db.write(paths, values);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
