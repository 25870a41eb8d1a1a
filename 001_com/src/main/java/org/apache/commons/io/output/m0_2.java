/*
 * Binds one UncheckedFilterWriter so a char-array write can be passed as an IOConsumer; accept
 * forwards the array, with the bound writer, to UncheckedFilterWriter.e.
 */
package org.apache.commons.io.output;

import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

/**
 * Custom method reference to UncheckedFilterWriter.e(UncheckedFilterWriter, char[]).
 */
public final class m0_2 implements IOConsumer<char[]> {

    /**
     * Fixed at construction, so reusing this consumer always targets the same writer.
     */
    public final UncheckedFilterWriter a;

    public m0_2(UncheckedFilterWriter writer) {
        this.a = writer;
    }

    @Override
    public final void accept(char[] chars) {
        UncheckedFilterWriter.e(a, chars);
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
