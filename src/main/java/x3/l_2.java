/*
 * A concrete property whose get and set call straight through the reflected getter and setter.
 */
package x3;

public class l_2 extends k_2 {
    @Override
    public Object get() {
        return getGetter().call();
    }

    public void set(Object value) {
        getSetter().call(value);
    }

    public l_2(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    public l_2(Class owner, String name, String signature, int flags) {
        super(b_2.NO_RECEIVER, owner, name, signature, flags);
    }

    public l_2(c4.d_2 container, String name, String signature) {
        // The owner class comes from the container cast to c_2. Flags become 1 unless the
        // container is a c4.c_2, and o_2 reduces them to a boolean.
        super(b_2.NO_RECEIVER, ((c_2) container).a(), name, signature, !(container instanceof c4.c_2) ? 1 : 0);
    }
}
