// Stand-in for the SendBird chat SDK's BaseChannel: sending and deleting messages of a channel kept by the
// in-memory chat server. Results reach the handlers on the main thread.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseChannel {
    final String url;
    /** Oldest first. Guarded by ChatServer.LOCK. */
    final List<BaseMessage> messages = new ArrayList<>();

    BaseChannel(String url) {
        this.url = url;
    }

    /** Whether the user may use the channel. Call with LOCK held. */
    abstract boolean hasMember(String userId);

    /** Server-side effects of a new message (unread counts, ...). Call with LOCK held. */
    abstract void messageAdded(BaseMessage message);

    /** Sends a text message as the connected user. */
    public void sendUserMessage(String text, SendUserMessageHandler handler) {
        UserMessage sent = null;
        SendBirdException error = null;
        synchronized (ChatServer.LOCK) {
            String me = ChatServer.connectedUserId;
            if (me == null) {
                error = ChatServer.notConnected();
            } else if (!hasMember(me)) {
                error = new SendBirdException("Not a member of this channel");
            } else {
                sent = new UserMessage(++ChatServer.lastMessageId, System.currentTimeMillis(), me, text);
                messages.add(sent);
                messageAdded(sent);
            }
        }
        final UserMessage result = sent;
        final SendBirdException failure = error;
        ChatServer.post(() -> handler.onSent(result, failure));
    }

    /** Deletes a message; only its sender may. */
    public void deleteMessage(BaseMessage message, DeleteMessageHandler handler) {
        SendBirdException error = null;
        synchronized (ChatServer.LOCK) {
            String me = ChatServer.connectedUserId;
            if (me == null) {
                error = ChatServer.notConnected();
            } else if (!messages.contains(message)) {
                error = new SendBirdException("Message not found in this channel");
            } else if (!me.equals(message.senderId)) {
                error = new SendBirdException("Only the sender may delete this message");
            } else {
                messages.remove(message);
            }
        }
        final SendBirdException failure = error;
        ChatServer.post(() -> handler.onResult(failure));
    }

    /** Result of sending a text message. */
    public interface SendUserMessageHandler {
        void onSent(UserMessage message, SendBirdException e);
    }

    public interface DeleteMessageHandler {
        void onResult(SendBirdException e);
    }
}
