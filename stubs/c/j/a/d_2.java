// Stand-in for the SendBird chat SDK's BaseMessage: a message stored by the in-memory chat server.
package c.j.a;

public abstract class d_2 {
    final long messageId;
    final long createdAt;
    /** The sender's user id; null for messages without a sender. */
    final String senderId;

    d_2(long messageId, long createdAt, String senderId) {
        this.messageId = messageId;
        this.createdAt = createdAt;
        this.senderId = senderId;
    }

    /** Creation time in ms. */
    public long b() {
        return createdAt;
    }

    /** The message id. */
    public long c() {
        return messageId;
    }
}
