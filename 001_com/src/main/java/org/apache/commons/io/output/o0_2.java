/*
 * Binds one UncheckedFilterWriter and forwards each Integer given to accept, with that writer, to
 * UncheckedFilterWriter.n, so a single-value write can be passed around as an IOConsumer.
 */
package org.apache.commons.io.output;

import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

/**
 * Custom method reference to UncheckedFilterWriter.n(UncheckedFilterWriter, Integer).
 */
public final class o0_2 implements IOConsumer<Integer> {

    /**
     * Set once, so all accept calls share this writer.
     */
    public final UncheckedFilterWriter a;

    public o0_2(UncheckedFilterWriter writer) {
        this.a = writer;
    }

    @Override
    public final void accept(Integer value) {
        UncheckedFilterWriter.n(a, value);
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
