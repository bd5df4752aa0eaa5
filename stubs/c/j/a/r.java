// Stand-in for the SendBird chat SDK's client entry point (SendBird): init, connect/disconnect, current user,
// user info, push tokens and channel handlers, all against the in-memory chat server (ChatServer).
// Results reach the handlers on the main thread.
package c.j.a;

import android.content.Context;
import android.text.TextUtils;

public class r {
    /** Init with the application id; the in-memory server serves any id. */
    public static void a(String appId, Context context) {
        synchronized (ChatServer.LOCK) {
            ChatServer.initialized = true;
        }
    }

    /** Connects as the user, creating the user on first connection. */
    public static void a(String userId, k1 handler) {
        s error = null;
        synchronized (ChatServer.LOCK) {
            if (!ChatServer.initialized) {
                error = new s("The chat SDK has not been initialised");
            } else if (TextUtils.isEmpty(userId)) {
                error = new s("Invalid user id");
            } else {
                if (ChatServer.connectedUserId != null && !ChatServer.connectedUserId.equals(userId)) {
                    ChatServer.user(ChatServer.connectedUserId).lastSeenAt = System.currentTimeMillis();
                }
                ChatServer.UserRecord user = ChatServer.user(userId);
                user.pushTokens.addAll(ChatServer.pendingPushTokens);
                ChatServer.pendingPushTokens.clear();
                ChatServer.connectedUserId = userId;
            }
        }
        final s failure = error;
        final t user = failure == null ? new t(userId) : null;
        ChatServer.post(() -> handler.a(user, failure));
    }

    /** Disconnects. */
    public static void a(n1 handler) {
        synchronized (ChatServer.LOCK) {
            if (ChatServer.connectedUserId != null) {
                ChatServer.user(ChatServer.connectedUserId).lastSeenAt = System.currentTimeMillis();
                ChatServer.connectedUserId = null;
            }
        }
        ChatServer.post(handler::a);
    }

    /** The connection state. */
    public static m1 h() {
        synchronized (ChatServer.LOCK) {
            return ChatServer.connectedUserId != null ? m1.OPEN : m1.CLOSED;
        }
    }

    /** The connected user, or null. */
    public static t i() {
        synchronized (ChatServer.LOCK) {
            return ChatServer.connectedUserId != null ? new t(ChatServer.connectedUserId) : null;
        }
    }

    /** A query over all users of the application. */
    public static v e() {
        return new v();
    }

    /** Sets the connected user's nickname and profile image URL (null leaves one unchanged). */
    public static void a(String nickname, String profileUrl, UserInfoUpdateHandler handler) {
        s error = null;
        synchronized (ChatServer.LOCK) {
            if (ChatServer.connectedUserId == null) {
                error = ChatServer.notConnected();
            } else {
                ChatServer.UserRecord user = ChatServer.user(ChatServer.connectedUserId);
                if (nickname != null) user.nickname = nickname;
                if (profileUrl != null) user.profileUrl = profileUrl;
            }
        }
        final s failure = error;
        ChatServer.post(() -> handler.a(failure));
    }

    /** Whether the connected user joins channels they are invited to at once. */
    public static void a(boolean autoAccept, s1 handler) {
        s error = null;
        synchronized (ChatServer.LOCK) {
            if (ChatServer.connectedUserId == null) {
                error = ChatServer.notConnected();
            } else {
                ChatServer.user(ChatServer.connectedUserId).autoAcceptInvitation = autoAccept;
            }
        }
        final s failure = error;
        ChatServer.post(() -> handler.a(failure));
    }

    /** Registers a push token for the connected user; without a connection it is kept for the next one (PENDING). */
    public static void a(String token, r1 handler) {
        q1 status;
        s error = null;
        synchronized (ChatServer.LOCK) {
            if (TextUtils.isEmpty(token)) {
                status = q1.ERROR;
                error = new s("Invalid push token");
            } else if (ChatServer.connectedUserId == null) {
                ChatServer.pendingPushTokens.add(token);
                status = q1.PENDING;
            } else {
                ChatServer.user(ChatServer.connectedUserId).pushTokens.add(token);
                status = q1.SUCCESS;
            }
        }
        final q1 result = status;
        final s failure = error;
        ChatServer.post(() -> handler.a(result, failure));
    }

    /** Unregisters a push token of the connected user. */
    public static void a(String token, UnregisterPushTokenHandler handler) {
        s error = null;
        synchronized (ChatServer.LOCK) {
            ChatServer.pendingPushTokens.remove(token);
            if (ChatServer.connectedUserId == null) {
                error = ChatServer.notConnected();
            } else {
                ChatServer.user(ChatServer.connectedUserId).pushTokens.remove(token);
            }
        }
        final s failure = error;
        ChatServer.post(() -> handler.a(failure));
    }

    /** Adds (or replaces) the channel handler with this id. */
    public static void a(String handlerId, j1 handler) {
        synchronized (ChatServer.LOCK) {
            ChatServer.channelHandlers.put(handlerId, handler);
        }
    }

    /** Removes the channel handler with this id. */
    public static void f(String handlerId) {
        synchronized (ChatServer.LOCK) {
            ChatServer.channelHandlers.remove(handlerId);
        }
    }

    /** Connection result. */
    public interface k1 {
        void a(t user, s e);
    }

    public enum m1 {
        OPEN,
        CLOSED
    }

    /** Disconnection done. */
    public interface n1 {
        void a();
    }

    /** Push token registration status. */
    public enum q1 {
        SUCCESS,
        PENDING,
        ERROR
    }

    /** Push token registration result. */
    public interface r1 {
        void a(q1 status, s e);
    }

    /** Invitation preference result. */
    public interface s1 {
        void a(s e);
    }

    public interface UnregisterPushTokenHandler {
        void a(s e);
    }

    public interface UserInfoUpdateHandler {
        void a(s e);
    }

    /** Events of channels; only received messages are told. */
    public abstract static class j1 {
        public abstract void b(c_2 channel, d_2 message);
    }
}
