/*
 * Binds one UncheckedFilterWriter and forwards each String given to accept, with that writer, to
 * UncheckedFilterWriter.a, making a string write a reusable IOConsumer.
 */
package org.apache.commons.io.output;

import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

/**
 * Custom method reference to UncheckedFilterWriter.a(UncheckedFilterWriter, String).
 */
public final class n0_2 implements IOConsumer<String> {

    /**
     * Final, so one instance never switches writers after construction.
     */
    public final UncheckedFilterWriter a;

    public n0_2(UncheckedFilterWriter writer) {
        this.a = writer;
    }

    @Override
    public final void accept(String text) {
        UncheckedFilterWriter.a(a, text);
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
