/*
 * Turns a call to UncheckedFilterOutputStream.c into an IOTriConsumer, so a byte-range write on
 * one bound stream can be passed as a value; accept forwards buffer, offset and length in that
 * order, and andThen goes through t3_2.a.
 */
package org.apache.commons.io.output;

import org.apache.commons.io.function.IOTriConsumer;
import org.apache.commons.io.function.t3_2;

/**
 * Custom method reference to UncheckedFilterOutputStream.c(UncheckedFilterOutputStream, byte[], Integer, Integer).
 */
public final class c0_2 implements IOTriConsumer<byte[], Integer, Integer> {

    public final UncheckedFilterOutputStream a;

    public c0_2(UncheckedFilterOutputStream stream) {
        this.a = stream;
    }

    @Override
    public final void accept(byte[] buffer, Integer offset, Integer length) {
        UncheckedFilterOutputStream.c(a, buffer, offset, length);
    }

    @Override
    public IOTriConsumer andThen(IOTriConsumer consumer) {
        return t3_2.a(this, consumer);
    }
}
