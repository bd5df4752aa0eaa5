// Stand-in for the SendBird chat SDK's BaseChannel: sending and deleting messages of a channel kept by the
// in-memory chat server. Results reach the handlers on the main thread.
package c.j.a;

import java.util.ArrayList;
import java.util.List;

public abstract class c_2 {
    final String url;
    /** Oldest first. Guarded by ChatServer.LOCK. */
    final List<d_2> messages = new ArrayList<>();

    c_2(String url) {
        this.url = url;
    }

    /** Whether the user may use the channel. Call with LOCK held. */
    abstract boolean hasMember(String userId);

    /** Server-side effects of a new message (unread counts, ...). Call with LOCK held. */
    abstract void messageAdded(d_2 message);

    /** Sends a text message as the connected user. */
    public void a(String text, h_2 handler) {
        w sent = null;
        s error = null;
        synchronized (ChatServer.LOCK) {
            String me = ChatServer.connectedUserId;
            if (me == null) {
                error = ChatServer.notConnected();
            } else if (!hasMember(me)) {
                error = new s("Not a member of this channel");
            } else {
                sent = new w(++ChatServer.lastMessageId, System.currentTimeMillis(), me, text);
                messages.add(sent);
                messageAdded(sent);
            }
        }
        final w result = sent;
        final s failure = error;
        ChatServer.post(() -> handler.a(result, failure));
    }

    /** Deletes a message; only its sender may. */
    public void a(d_2 message, DeleteMessageHandler handler) {
        s error = null;
        synchronized (ChatServer.LOCK) {
            String me = ChatServer.connectedUserId;
            if (me == null) {
                error = ChatServer.notConnected();
            } else if (!messages.contains(message)) {
                error = new s("Message not found in this channel");
            } else if (!me.equals(message.senderId)) {
                error = new s("Only the sender may delete this message");
            } else {
                messages.remove(message);
            }
        }
        final s failure = error;
        ChatServer.post(() -> handler.a(failure));
    }

    /** Result of sending a text message. */
    public interface h_2 {
        void a(w message, s e);
    }

    public interface DeleteMessageHandler {
        void a(s e);
    }
}
