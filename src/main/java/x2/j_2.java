/*
 * Queue-like contract: offer adds an item, poll removes one and may throw, plus isEmpty and clear.
 */
package x2;

public interface j_2<T> {
    void clear();

    boolean isEmpty();

    boolean offer(T item);

    T poll() throws Exception;
}
