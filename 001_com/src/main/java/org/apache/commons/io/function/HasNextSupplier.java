/*
 * Exposes an IOIterator's hasNext as an IOSupplier of Boolean. Each get asks the held iterator
 * again and boxes the answer, and asSupplier converts it through Suppliers.
 */
package org.apache.commons.io.function;

import java.io.IOException;
import java.util.function.Supplier;

public final class HasNextSupplier<T> implements IOSupplier<Boolean> {

    public final IOIterator<T> iterator;

    public HasNextSupplier(final IOIterator<T> iterator) {
        this.iterator = iterator;
    }

    @Override
    public Supplier<Boolean> asSupplier() {
        return Suppliers.asSupplier(this);
    }

    @Override
    public final Boolean get() throws IOException {
        return Boolean.valueOf(iterator.hasNext());
    }

}
