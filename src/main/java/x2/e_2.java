/*
 * Combines f_2 with r2.b_2 and adds no members of its own.
 */
package x2;

public interface e_2<T> extends f_2<T>, r2.b_2 {
}
