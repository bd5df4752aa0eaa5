// Stand-in for the Realtime Database's Query (not served here): a location with an optional order
// (by value or by a child), an equalTo filter and a limit, evaluated against the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    private static final int ORDER_KEY = 0;
    private static final int ORDER_VALUE = 1;
    private static final int ORDER_CHILD = 2;

    final FirebaseDatabase database;
    final List<String> path;
    private final int orderBy;
    private final List<String> orderChild;
    private final boolean hasEqualTo;
    private final Object equalTo;
    private final int limit;

    Query(FirebaseDatabase database, List<String> path) {
        this(database, path, ORDER_KEY, null, false, null, 0);
    }

    private Query(FirebaseDatabase database, List<String> path, int orderBy, List<String> orderChild,
                  boolean hasEqualTo, Object equalTo, int limit) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.orderChild = orderChild;
        this.hasEqualTo = hasEqualTo;
        this.equalTo = equalTo;
        this.limit = limit;
    }

    /** Orders the children by their value. */
    public Query orderByValue() {
        checkNoOrder();
        return new Query(database, path, ORDER_VALUE, null, hasEqualTo, equalTo, limit);
    }

    /** Orders the children by the value of their child at this path. */
    public Query orderByChild(String childPath) {
        checkNoOrder();
        return new Query(database, path, ORDER_CHILD, FirebaseDatabase.splitPath(childPath), hasEqualTo, equalTo, limit);
    }

    /** Keeps the children whose ordered value equals this string. */
    public Query equalTo(String value) {
        return withEqualTo(value);
    }

    /** Keeps the children whose ordered value equals this boolean. */
    public Query equalTo(boolean value) {
        return withEqualTo(value);
    }

    /** Keeps the first count children in query order. */
    public Query limitToFirst(int count) {
        if (count <= 0) {
            throw new IllegalArgumentException("The limit must be a positive number");
        }
        if (limit != 0) {
            throw new IllegalArgumentException("A limit was already set on this query");
        }
        return new Query(database, path, orderBy, orderChild, hasEqualTo, equalTo, count);
    }

    /** Keep-synced flag: accepted; every location is local and so always in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    /** Delivers the data once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addSingleListener(this, listener);
    }

    /** Delivers the data now and again after each change, until removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener);
        return listener;
    }

    /** Removes a listener added to this query. */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(this, listener);
    }

    boolean sameAs(Query other) {
        return database == other.database && path.equals(other.path) && orderBy == other.orderBy
                && Objects.equals(orderChild, other.orderChild) && hasEqualTo == other.hasEqualTo
                && Objects.equals(equalTo, other.equalTo) && limit == other.limit;
    }

    /** The snapshot of this query given the tree value at its location. */
    DataSnapshot snapshot(Object node) {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        if (orderBy == ORDER_KEY && !hasEqualTo && limit == 0) {
            return new DataSnapshot(key, Values.copy(node));
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                children.add(new java.util.AbstractMap.SimpleEntry<>((String) entry.getKey(), entry.getValue()));
            }
        }
        if (orderBy != ORDER_KEY) {
            Comparator<Map.Entry<String, Object>> order = (a, b) -> {
                int byValue = Values.compareValues(orderValue(a), orderValue(b));
                return byValue != 0 ? byValue : Values.compareKeys(a.getKey(), b.getKey());
            };
            Collections.sort(children, order);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            if (limit != 0 && result.size() == limit) {
                break;
            }
            if (hasEqualTo && !matches(orderValue(child))) {
                continue;
            }
            result.put(child.getKey(), Values.copy(child.getValue()));
        }
        return new DataSnapshot(key, result.isEmpty() ? null : result);
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        switch (orderBy) {
            case ORDER_VALUE:
                return child.getValue();
            case ORDER_CHILD:
                return FirebaseDatabase.valueAt(child.getValue(), orderChild);
            default:
                return child.getKey();
        }
    }

    private boolean matches(Object value) {
        if (value == null || value instanceof Map) {
            return false;
        }
        return Values.compareValues(value, equalTo) == 0;
    }

    private Query withEqualTo(Object value) {
        if (hasEqualTo) {
            throw new IllegalArgumentException("equalTo was already set on this query");
        }
        return new Query(database, path, orderBy, orderChild, true, value, limit);
    }

    private void checkNoOrder() {
        if (orderBy != ORDER_KEY) {
            throw new IllegalArgumentException("Only one order can be set on a query");
        }
    }
}
