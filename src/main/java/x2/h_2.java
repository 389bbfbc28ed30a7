/*
 * A Callable whose call drops the checked throws clause.
 */
package x2;

import java.util.concurrent.Callable;

public interface h_2<T> extends Callable<T> {
    @Override
    T call();
}
