// Stand-in for the SendBird chat SDK's FileMessage. The app sends no files, so the server never makes one.
package com.sendbird.android;

public class FileMessage extends BaseMessage {
    final String type;
    final String url;

    FileMessage(long messageId, long createdAt, String senderId, String type, String url) {
        super(messageId, createdAt, senderId);
        this.type = type;
        this.url = url;
    }

    /** The sender. */
    public User getSender() {
        return new User(senderId);
    }

    /** The file type. */
    public String getType() {
        return type;
    }

    /** The file URL. */
    public String getUrl() {
        return url;
    }
}
