// Stand-in for the SendBird chat SDK's Member: a user as member of a group channel.
package c.j.a;

public class n extends t {
    n(String userId) {
        super(userId);
    }
}
