// Stand-in for the SendBird chat SDK's User: a handle on a user of the in-memory chat server.
package c.j.a;

public class t {
    final String userId;

    t(String userId) {
        this.userId = userId;
    }

    /** The user id. */
    public String e() {
        return userId;
    }

    /** Connection status: online while the client is connected as this user. */
    public a_2 a() {
        synchronized (ChatServer.LOCK) {
            return userId.equals(ChatServer.connectedUserId) ? a_2.ONLINE : a_2.OFFLINE;
        }
    }

    /** When the user was last seen (their last disconnection), in ms; 0 if never. */
    public long b() {
        synchronized (ChatServer.LOCK) {
            return ChatServer.user(userId).lastSeenAt;
        }
    }

    public enum a_2 {
        ONLINE,
        OFFLINE
    }
}
