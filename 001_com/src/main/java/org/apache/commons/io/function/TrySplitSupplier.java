/*
 * Exposes an IOSpliterator's trySplit as an IOSupplier. Each get calls trySplit on the held
 * spliterator and returns its result, and asSupplier converts it through Suppliers.
 */
package org.apache.commons.io.function;

import java.util.function.Supplier;

public final class TrySplitSupplier<T> implements IOSupplier<IOSpliterator<T>> {

    public final IOSpliterator<T> spliterator;

    public TrySplitSupplier(final IOSpliterator<T> spliterator) {
        this.spliterator = spliterator;
    }

    @Override
    public Supplier<IOSpliterator<T>> asSupplier() {
        return Suppliers.asSupplier(this);
    }

    @Override
    public final IOSpliterator<T> get() {
        return spliterator.trySplit();
    }

}
