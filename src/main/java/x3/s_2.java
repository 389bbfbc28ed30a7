/*
 * A mutable serializable box for any value; toString prints it, giving "null" for null.
 */
package x3;

import java.io.Serializable;

public final class s_2<T> implements Serializable {
    public T a;

    @Override
    public String toString() {
        return String.valueOf(this.a);
    }
}
