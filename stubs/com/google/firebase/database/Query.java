// Part of the stand-in for the Firebase Realtime Database client: a read of one location, optionally
// ordered by a child (null < false < true < numbers < strings < maps, ties by key; by key when not
// ordered), filtered with startAt/endAt/equalTo and cut with limitToLast.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private List<String> orderByChild;
    private boolean hasStart, hasEnd;
    private Object start, end;
    private int limitToLast;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.orderByChild = orderByChild;
        q.hasStart = hasStart;
        q.hasEnd = hasEnd;
        q.start = start;
        q.end = end;
        q.limitToLast = limitToLast;
        return q;
    }

    public Query orderByChild(String childPath) {
        Query q = copy();
        // A second orderBy call replaces the first in this stub, while Firebase throws
        // IllegalArgumentException when orderBy calls are combined.
        q.orderByChild = TreeValues.split(childPath);
        return q;
    }

    public Query startAt(double value) {
        Query q = copy();
        q.hasStart = true;
        q.start = TreeValues.number(value);
        return q;
    }

    public Query endAt(double value) {
        Query q = copy();
        q.hasEnd = true;
        q.end = TreeValues.number(value);
        return q;
    }

    public Query equalTo(String value) {
        Query q = copy();
        // The bounds are overwritten here even when startAt or endAt was set before, while
        // Firebase throws IllegalArgumentException when a start point is set twice.
        q.hasStart = q.hasEnd = true;
        q.start = q.end = value;
        return q;
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer");
        Query q = copy();
        q.limitToLast = limit;
        return q;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DatabaseError error = db.accessError(path);
        if (error != null) {
            FirebaseDatabase.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(error);
                }
            });
            return;
        }
        final DataSnapshot snapshot = db.read(this);
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /** Removes one registration of the listener made at this location with this same query. */
    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(this, listener);
    }

    private boolean isPlain() {
        return orderByChild == null && !hasStart && !hasEnd && limitToLast == 0;
    }

    boolean sameAs(Query o) {
        return path.equals(o.path) && Objects.equals(orderByChild, o.orderByChild) && hasStart == o.hasStart
                && hasEnd == o.hasEnd && Objects.equals(start, o.start) && Objects.equals(end, o.end)
                && limitToLast == o.limitToLast;
    }

    private Object sortValue(String key, Object child) {
        return orderByChild == null ? key : TreeValues.childAt(child, orderByChild);
    }

    /** The node as this query sees it: a LinkedHashMap in query order, or null when nothing matches. */
    Object apply(Object node) {
        if (isPlain()) return node;
        if (!(node instanceof Map)) return null;
        final Map<?, ?> map = (Map<?, ?>) node;
        List<String> keys = new ArrayList<>();
        for (Object k : map.keySet()) {
            Object v = sortValue((String) k, map.get(k));
            if (hasStart && TreeValues.compareValues(v, start) < 0) continue;
            if (hasEnd && TreeValues.compareValues(v, end) > 0) continue;
            keys.add((String) k);
        }
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int c = orderByChild == null ? 0 : TreeValues.compareValues(sortValue(a, map.get(a)), sortValue(b, map.get(b)));
                return c != 0 ? c : TreeValues.compareKeys(a, b);
            }
        });
        if (limitToLast > 0 && keys.size() > limitToLast) keys = keys.subList(keys.size() - limitToLast, keys.size());
        if (keys.isEmpty()) return null;
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, map.get(k));
        return out;
    }

    DataSnapshot snapshot(Object view) {
        return new DataSnapshot(new DatabaseReference(db, path), view, !isPlain());
    }
}
