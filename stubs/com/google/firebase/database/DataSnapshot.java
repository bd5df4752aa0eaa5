// Stand-in for the Realtime Database's DataSnapshot (not served here): a copy of the data at a location
// (or a query's matching children, in query order) taken when it was delivered.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    /** value is a tree value whose maps iterate in the order the children are to be listed. */
    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** Whether there is data here. */
    public boolean exists() {
        return value != null;
    }

    /** The children, in order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    /** The number of children. */
    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** The key of the location (null at the root). */
    public String getKey() {
        return key;
    }

    /** The data as Map, Boolean, Long, Double or String; null when there is none. */
    public Object getValue() {
        return Values.copy(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> indicator) {
        Type superclass = indicator.getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalArgumentException("GenericTypeIndicator needs a type argument");
        }
        return (T) Values.convert(value, ((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }
}
