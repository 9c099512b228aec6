// Part of the stand-in for the Firebase Realtime Database client: an unchangeable copy of the value
// at one location when it was read. Children come in key order (keys that read as integers first,
// numerically, then the others), or in query order for a query's own snapshot.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;
    private final boolean queryOrdered;

    DataSnapshot(DatabaseReference ref, Object node, boolean queryOrdered) {
        this.ref = ref;
        this.node = node;
        this.queryOrdered = queryOrdered;
    }

    public boolean exists() {
        return node != null;
    }

    /** Long, Double, String, Boolean, Map<String, Object> or null. */
    public Object getValue() {
        // Children keyed by integers stay a Map in this stub, while the real client returns a List
        // when the keys look like array indexes.
        return TreeValues.deepCopy(node);
    }

    /** Boxed types (numbers convert between each other), String, Map, or a class with a public no-arg constructor. */
    public <T> T getValue(Class<T> valueType) {
        return TreeValues.convert(node, valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (node instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) node;
            Iterable<?> keys = queryOrdered ? map.keySet() : TreeValues.sortedKeys(map);
            for (Object k : keys) out.add(new DataSnapshot(ref.child((String) k), map.get(k), false));
        }
        return out;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), TreeValues.childAt(node, TreeValues.split(path)), false);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + node + " }";
    }
}
