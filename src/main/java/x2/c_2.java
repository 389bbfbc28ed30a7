/*
 * Single-method interface whose b supplies a p2.h_2 for element type T.
 */
package x2;

public interface c_2<T> {
    p2.h_2<T> b();
}
