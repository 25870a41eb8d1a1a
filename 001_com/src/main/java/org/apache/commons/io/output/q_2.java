/*
 * Captures an int and, for each Writer passed to accept, calls FilterCollectionWriter.e with the
 * int first and the writer second, so one value can be applied to any number of writers.
 */
package org.apache.commons.io.output;

import java.io.Writer;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

/**
 * Custom method reference to FilterCollectionWriter.e(int, Writer).
 */
public final class q_2 implements IOConsumer<Writer> {

    public final int a;

    public q_2(int value) {
        this.a = value;
    }

    @Override
    public final void accept(Writer writer) {
        FilterCollectionWriter.e(a, writer);
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        return org.apache.commons.io.function.i0_2.a(this, consumer);
    }

    @Override
    public Consumer asConsumer() {
        return org.apache.commons.io.function.i0_2.b(this);
    }
}
