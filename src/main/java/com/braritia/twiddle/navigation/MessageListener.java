/*
 * Callback that receives a selected Message2.
 */
package com.braritia.twiddle.navigation;

import com.braritia.twiddle.model.Message2;

public interface MessageListener {
    public void onMessageSelected(Message2 message);
}
