// Stand-in for the SendBird chat SDK's client entry point (SendBird): init, connect/disconnect, current user,
// user info, push tokens and channel handlers, all against the in-memory chat server (ChatServer).
// Results reach the handlers on the main thread.
package com.sendbird.android;

import android.content.Context;
import android.text.TextUtils;

public class SendBird {
    /** Init with the application id; the in-memory server serves any id. */
    public static void init(String appId, Context context) {
        synchronized (ChatServer.LOCK) {
            ChatServer.initialized = true;
        }
    }

    /** Connects as the user, creating the user on first connection. */
    public static void connect(String userId, ConnectHandler handler) {
        SendBirdException error = null;
        synchronized (ChatServer.LOCK) {
            if (!ChatServer.initialized) {
                error = new SendBirdException("The chat SDK has not been initialised");
            } else if (TextUtils.isEmpty(userId)) {
                error = new SendBirdException("Invalid user id");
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
        final SendBirdException failure = error;
        final User user = failure == null ? new User(userId) : null;
        ChatServer.post(() -> handler.onConnected(user, failure));
    }

    /** Disconnects. */
    public static void disconnect(DisconnectHandler handler) {
        synchronized (ChatServer.LOCK) {
            if (ChatServer.connectedUserId != null) {
                ChatServer.user(ChatServer.connectedUserId).lastSeenAt = System.currentTimeMillis();
                ChatServer.connectedUserId = null;
            }
        }
        ChatServer.post(handler::onDisconnected);
    }

    /** The connection state. */
    public static ConnectionState getConnectionState() {
        synchronized (ChatServer.LOCK) {
            return ChatServer.connectedUserId != null ? ConnectionState.OPEN : ConnectionState.CLOSED;
        }
    }

    /** The connected user, or null. */
    public static User getCurrentUser() {
        synchronized (ChatServer.LOCK) {
            return ChatServer.connectedUserId != null ? new User(ChatServer.connectedUserId) : null;
        }
    }

    /** A query over all users of the application. */
    public static ApplicationUserListQuery createApplicationUserListQuery() {
        return new ApplicationUserListQuery();
    }

    /** Sets the connected user's nickname and profile image URL (null leaves one unchanged). */
    public static void updateCurrentUserInfo(String nickname, String profileUrl, UserInfoUpdateHandler handler) {
        SendBirdException error = null;
        synchronized (ChatServer.LOCK) {
            if (ChatServer.connectedUserId == null) {
                error = ChatServer.notConnected();
            } else {
                ChatServer.UserRecord user = ChatServer.user(ChatServer.connectedUserId);
                if (nickname != null) user.nickname = nickname;
                if (profileUrl != null) user.profileUrl = profileUrl;
            }
        }
        final SendBirdException failure = error;
        ChatServer.post(() -> handler.onUpdated(failure));
    }

    /** Whether the connected user joins channels they are invited to at once. */
    public static void setChannelInvitationPreference(boolean autoAccept, SetChannelInvitationPreferenceHandler handler) {
        SendBirdException error = null;
        synchronized (ChatServer.LOCK) {
            if (ChatServer.connectedUserId == null) {
                error = ChatServer.notConnected();
            } else {
                ChatServer.user(ChatServer.connectedUserId).autoAcceptInvitation = autoAccept;
            }
        }
        final SendBirdException failure = error;
        ChatServer.post(() -> handler.onResult(failure));
    }

    /** Registers a push token for the connected user; without a connection it is kept for the next one (PENDING). */
    public static void registerPushTokenForCurrentUser(String token, RegisterPushTokenWithStatusHandler handler) {
        PushTokenRegistrationStatus status;
        SendBirdException error = null;
        synchronized (ChatServer.LOCK) {
            if (TextUtils.isEmpty(token)) {
                status = PushTokenRegistrationStatus.ERROR;
                error = new SendBirdException("Invalid push token");
            } else if (ChatServer.connectedUserId == null) {
                ChatServer.pendingPushTokens.add(token);
                status = PushTokenRegistrationStatus.PENDING;
            } else {
                ChatServer.user(ChatServer.connectedUserId).pushTokens.add(token);
                status = PushTokenRegistrationStatus.SUCCESS;
            }
        }
        final PushTokenRegistrationStatus result = status;
        final SendBirdException failure = error;
        ChatServer.post(() -> handler.onRegistered(result, failure));
    }

    /** Unregisters a push token of the connected user. */
    public static void unregisterPushTokenForCurrentUser(String token, UnregisterPushTokenHandler handler) {
        SendBirdException error = null;
        synchronized (ChatServer.LOCK) {
            ChatServer.pendingPushTokens.remove(token);
            if (ChatServer.connectedUserId == null) {
                error = ChatServer.notConnected();
            } else {
                ChatServer.user(ChatServer.connectedUserId).pushTokens.remove(token);
            }
        }
        final SendBirdException failure = error;
        ChatServer.post(() -> handler.onUnregistered(failure));
    }

    /** Adds (or replaces) the channel handler with this id. */
    public static void addChannelHandler(String handlerId, ChannelHandler handler) {
        synchronized (ChatServer.LOCK) {
            ChatServer.channelHandlers.put(handlerId, handler);
        }
    }

    /** Removes the channel handler with this id. */
    public static void removeChannelHandler(String handlerId) {
        synchronized (ChatServer.LOCK) {
            ChatServer.channelHandlers.remove(handlerId);
        }
    }

    /** Connection result. */
    public interface ConnectHandler {
        void onConnected(User user, SendBirdException e);
    }

    public enum ConnectionState {
        OPEN,
        CLOSED
    }

    /** Disconnection done. */
    public interface DisconnectHandler {
        void onDisconnected();
    }

    /** Push token registration status. */
    public enum PushTokenRegistrationStatus {
        SUCCESS,
        PENDING,
        ERROR
    }

    /** Push token registration result. */
    public interface RegisterPushTokenWithStatusHandler {
        void onRegistered(PushTokenRegistrationStatus status, SendBirdException e);
    }

    /** Invitation preference result. */
    public interface SetChannelInvitationPreferenceHandler {
        void onResult(SendBirdException e);
    }

    public interface UnregisterPushTokenHandler {
        void onUnregistered(SendBirdException e);
    }

    public interface UserInfoUpdateHandler {
        void onUpdated(SendBirdException e);
    }

    /** Events of channels; only received messages are told. */
    public abstract static class ChannelHandler {
        public abstract void onMessageReceived(BaseChannel channel, BaseMessage message);
    }
}
