// Stand-in for the SendBird chat SDK's UserMessage: a text message sent by a user.
package c.j.a;

public class w extends d_2 {
    final String text;

    w(long messageId, long createdAt, String senderId, String text) {
        super(messageId, createdAt, senderId);
        this.text = text;
    }

    /** The text. */
    public String f() {
        return text;
    }

    /** The sender. */
    public t g() {
        return new t(senderId);
    }
}
