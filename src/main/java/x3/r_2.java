/*
 * A mutable serializable box for one long; toString prints the value.
 */
package x3;

import java.io.Serializable;

public final class r_2 implements Serializable {
    public long a;

    @Override
    public String toString() {
        return String.valueOf(this.a);
    }
}
