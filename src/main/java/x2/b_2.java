/*
 * Single-method interface whose b supplies a p2.d_2 for element type T.
 */
package x2;

public interface b_2<T> {
    p2.d_2<T> b();
}
