/*
 * Single-method interface whose a supplies a p2.l_2 for element type T.
 */
package x2;

import p2.l_2;

public interface d_2<T> {
    l_2<T> a();
}
