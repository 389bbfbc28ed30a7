/*
 * Combines f_2 with b5.c_2 and adds no members of its own.
 */
package x2;

public interface g_2<T> extends f_2<T>, b5.c_2 {
}
