// Stand-in for the SendBird chat SDK's UserMessage: a text message sent by a user.
package com.sendbird.android;

public class UserMessage extends BaseMessage {
    final String text;

    UserMessage(long messageId, long createdAt, String senderId, String text) {
        super(messageId, createdAt, senderId);
        this.text = text;
    }

    /** The text. */
    public String getMessage() {
        return text;
    }

    /** The sender. */
    public User getSender() {
        return new User(senderId);
    }
}
