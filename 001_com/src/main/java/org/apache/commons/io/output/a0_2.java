/*
 * Binds one UncheckedFilterOutputStream so that writing an Integer can be passed around as an
 * IOConsumer; accept forwards each value, with the bound stream, to UncheckedFilterOutputStream.e.
 */
package org.apache.commons.io.output;

import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

/**
 * Custom method reference to UncheckedFilterOutputStream.e(UncheckedFilterOutputStream, Integer).
 */
public final class a0_2 implements IOConsumer<Integer> {

    /**
     * Set once in the constructor, so every accept call reaches the same stream.
     */
    public final UncheckedFilterOutputStream a;

    public a0_2(UncheckedFilterOutputStream stream) {
        this.a = stream;
    }

    @Override
    public final void accept(Integer value) {
        UncheckedFilterOutputStream.e(a, value);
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
