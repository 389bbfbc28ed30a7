/*
 * A mutable serializable box for one boolean; toString prints the value.
 */
package x3;

import java.io.Serializable;

public final class p_2 implements Serializable {
    public boolean a;

    @Override
    public String toString() {
        return String.valueOf(this.a);
    }
}
