// Stand-in for the SendBird chat SDK's AdminMessage. Only an administrator sends these, so the server never makes one.
package c.j.a;

public class b_2 extends d_2 {
    b_2(long messageId, long createdAt) {
        super(messageId, createdAt, null);
    }
}
