/*
 * Extends the j_2 contract with h, which takes an int mode and returns an int.
 */
package x2;

public interface f_2<T> extends j_2<T> {
    int h(int mode);
}
