/*
 * Captures a char and, for each Writer passed to accept, calls FilterCollectionWriter.m with that
 * char and the writer; the char is a primitive copy, so later changes by the caller cannot affect
 * it.
 */
package org.apache.commons.io.output;

import java.io.Writer;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

/**
 * Custom method reference to FilterCollectionWriter.m(char, Writer).
 */
public final class r_2 implements IOConsumer<Writer> {

    public final char a;

    public r_2(char value) {
        this.a = value;
    }

    @Override
    public final void accept(Writer writer) {
        FilterCollectionWriter.m(a, writer);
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
