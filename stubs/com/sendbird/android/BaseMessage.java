// Stand-in for the SendBird chat SDK's BaseMessage: a message stored by the in-memory chat server.
package com.sendbird.android;

public abstract class BaseMessage {
    final long messageId;
    final long createdAt;
    /** The sender's user id; null for messages without a sender. */
    final String senderId;

    BaseMessage(long messageId, long createdAt, String senderId) {
        this.messageId = messageId;
        this.createdAt = createdAt;
        this.senderId = senderId;
    }

    /** Creation time in ms. */
    public long getCreatedAt() {
        return createdAt;
    }

    /** The message id. */
    public long getMessageId() {
        return messageId;
    }
}
