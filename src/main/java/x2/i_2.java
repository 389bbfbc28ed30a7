/*
 * A j_2 whose poll is redeclared without any checked exception.
 */
package x2;

public interface i_2<T> extends j_2<T> {
    @Override
    T poll();
}
