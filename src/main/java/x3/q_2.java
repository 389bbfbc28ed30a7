/*
 * A mutable serializable box for one int; toString prints the value.
 */
package x3;

import java.io.Serializable;

public final class q_2 implements Serializable {
    public int a;

    @Override
    public String toString() {
        return String.valueOf(this.a);
    }
}
