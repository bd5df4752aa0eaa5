// Stand-in for the SendBird chat SDK's AdminMessage. Only an administrator sends these, so the server never makes one.
package com.sendbird.android;

public class AdminMessage extends BaseMessage {
    AdminMessage(long messageId, long createdAt) {
        super(messageId, createdAt, null);
    }
}
