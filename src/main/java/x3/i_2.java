/*
 * A subclass of h_2 that fixes the receiver to b_2.NO_RECEIVER.
 */
package x3;

public class i_2 extends h_2 {
    public i_2(int arity, Class owner, String name, String signature, int flags) {
        super(arity, b_2.NO_RECEIVER, owner, name, signature, flags);
    }
}
