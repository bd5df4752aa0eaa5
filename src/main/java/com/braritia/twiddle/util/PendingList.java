/*
 * Holds a list that arrives later and queues callbacks until it does. whenLoaded runs a callback
 * at once after setItems, otherwise stores it. setItems delivers the list to each stored non-null
 * callback and clears them. reset returns to the unloaded state and drops waiting callbacks.
 */
package com.braritia.twiddle.util;

import com.braritia.twiddle.backend.DataCallback;

import java.util.ArrayList;
import java.util.List;

public class PendingList<T> {
    public List<T> items;
    List<DataCallback<List<T>>> callbacks = new ArrayList<>();
    boolean loaded = false;

    public void setItems(List<T> items) {
        this.items = items;
        loaded = true;

        if (!callbacks.isEmpty()) {
            for (DataCallback<List<T>> callback: callbacks) {
                if (callback != null) {
                    callback.onDataAvailable(items);
                }
            }
        }

        callbacks.clear();
    }

    public void reset() {
        items = null;
        callbacks.clear();
        loaded = false;
    }

    public void whenLoaded(DataCallback<List<T>> callback) {
        if (!loaded) {
            callbacks.add(callback);
        } else {
            callback.onDataAvailable(items);
        }
    }
}
