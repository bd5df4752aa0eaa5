/*
 * Callback told when a conversation channel is added or removed.
 */
package com.braritia.twiddle.messaging;

import com.braritia.twiddle.model.Conversation;

public interface ChannelListener {
    public void onChannelAdded(Conversation message);

    public void onChannelRemoved(Conversation message);
}
