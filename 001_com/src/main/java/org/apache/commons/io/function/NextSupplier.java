/*
 * Exposes an IOIterator's next as an IOSupplier. Each get calls next on the held iterator and
 * returns its element, and asSupplier converts it through Suppliers.
 */
package org.apache.commons.io.function;

import java.io.IOException;
import java.util.function.Supplier;

public final class NextSupplier<T> implements IOSupplier<T> {

    public final IOIterator<T> iterator;

    public NextSupplier(final IOIterator<T> iterator) {
        this.iterator = iterator;
    }

    @Override
    public Supplier<T> asSupplier() {
        return Suppliers.asSupplier(this);
    }

    @Override
    public final T get() throws IOException {
        return iterator.next();
    }

}
