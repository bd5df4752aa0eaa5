// Stand-in for the SendBird chat SDK's FileMessage. The app sends no files, so the server never makes one.
package c.j.a;

public class j_2 extends d_2 {
    final String type;
    final String url;

    j_2(long messageId, long createdAt, String senderId, String type, String url) {
        super(messageId, createdAt, senderId);
        this.type = type;
        this.url = url;
    }

    /** The sender. */
    public t f() {
        return new t(senderId);
    }

    /** The file type. */
    public String g() {
        return type;
    }

    /** The file URL. */
    public String h() {
        return url;
    }
}
