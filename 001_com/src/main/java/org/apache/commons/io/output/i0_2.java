/*
 * Binds one UncheckedFilterWriter and forwards a char array, an offset and a length, unchanged, to
 * UncheckedFilterWriter.b each time accept runs, so that ranged write can be used wherever an
 * IOTriConsumer is expected.
 */
package org.apache.commons.io.output;

import org.apache.commons.io.function.IOTriConsumer;
import org.apache.commons.io.function.t3_2;

/**
 * Custom method reference to UncheckedFilterWriter.b(UncheckedFilterWriter, char[], Integer, Integer).
 */
public final class i0_2 implements IOTriConsumer<char[], Integer, Integer> {

    public final UncheckedFilterWriter a;

    public i0_2(UncheckedFilterWriter writer) {
        this.a = writer;
    }

    @Override
    public final void accept(char[] chars, Integer offset, Integer length) {
        UncheckedFilterWriter.b(a, chars, offset, length);
    }

    @Override
    public IOTriConsumer andThen(IOTriConsumer consumer) {
        return t3_2.a(this, consumer);
    }
}
