/*
 * Binds one UncheckedFilterWriter and forwards a String, an offset and a length to
 * UncheckedFilterWriter.c, so a partial string write can be passed around as an IOTriConsumer;
 * andThen goes through t3_2.a.
 */
package org.apache.commons.io.output;

import org.apache.commons.io.function.IOTriConsumer;
import org.apache.commons.io.function.t3_2;

/**
 * Custom method reference to UncheckedFilterWriter.c(UncheckedFilterWriter, String, Integer, Integer).
 */
public final class h0_2 implements IOTriConsumer<String, Integer, Integer> {

    public final UncheckedFilterWriter a;

    public h0_2(UncheckedFilterWriter writer) {
        this.a = writer;
    }

    @Override
    public final void accept(String text, Integer offset, Integer length) {
        UncheckedFilterWriter.c(a, text, offset, length);
    }

    @Override
    public IOTriConsumer andThen(IOTriConsumer consumer) {
        return t3_2.a(this, consumer);
    }
}
