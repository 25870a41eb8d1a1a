/*
 * Supplies an IOTriConsumer whose accept passes all three arguments to Constants.ignoreAll.
 * andThen chains another consumer through TriConsumers.
 */
package org.apache.commons.io.function;

public final class TriConsumerAdapter<T, U, V> implements IOTriConsumer<T, U, V> {

    @Override
    public final void accept(final T t, final U u, final V v) {
        Constants.ignoreAll(t, u, v);
    }

    @Override
    public IOTriConsumer<T, U, V> andThen(final IOTriConsumer<? super T, ? super U, ? super V> after) {
        return TriConsumers.andThen(this, after);
    }
}
