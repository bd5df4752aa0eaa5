// Stand-in for the SendBird chat SDK's User: a handle on a user of the in-memory chat server.
package com.sendbird.android;

public class User {
    final String userId;

    User(String userId) {
        this.userId = userId;
    }

    /** The user id. */
    public String getUserId() {
        return userId;
    }

    /** Connection status: online while the client is connected as this user. */
    public ConnectionStatus getConnectionStatus() {
        synchronized (ChatServer.LOCK) {
            return userId.equals(ChatServer.connectedUserId) ? ConnectionStatus.ONLINE : ConnectionStatus.OFFLINE;
        }
    }

    /** When the user was last seen (their last disconnection), in ms; 0 if never. */
    public long getLastSeenAt() {
        synchronized (ChatServer.LOCK) {
            return ChatServer.user(userId).lastSeenAt;
        }
    }

    public enum ConnectionStatus {
        ONLINE,
        OFFLINE
    }
}
