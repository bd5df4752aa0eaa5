// Stand-in for the SendBird chat SDK's exception type (errors reported to handlers).
package c.j.a;

public class s extends Exception {
    s(String message) {
        super(message);
    }
}
