/*
 * Adds to p2.g_2 a method g that takes one item and returns a boolean.
 */
package x2;

public interface a_2<T> extends p2.g_2<T> {
    boolean g(T item);
}
