/*
 * Turns an IOIterator's remove into an IORunnable. Each run calls remove on the held iterator, and
 * asRunnable converts it through Runnables.
 */
package org.apache.commons.io.function;

import java.io.IOException;

public final class RemoveRunnable implements IORunnable {

    public final IOIterator<?> iterator;

    public RemoveRunnable(final IOIterator<?> iterator) {
        this.iterator = iterator;
    }

    @Override
    public Runnable asRunnable() {
        return Runnables.asRunnable(this);
    }

    @Override
    public final void run() throws IOException {
        iterator.remove();
    }

}
