/*
 * Captures a String with an offset and a length and, for each Writer given to accept, calls
 * FilterCollectionWriter.j with those three values followed by the writer.
 */
package org.apache.commons.io.output;

import java.io.Writer;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

/**
 * Custom method reference to FilterCollectionWriter.j(String, int, int, Writer).
 */
public final class p_2 implements IOConsumer<Writer> {

    public final String a;
    /**
     * Stored without checks, so new p_2("hello", 1, 3) makes accept(w) call j("hello", 1, 3, w).
     */
    public final int b;
    public final int c;

    public p_2(String text, int offset, int length) {
        this.a = text;
        this.b = offset;
        this.c = length;
    }

    @Override
    public final void accept(Writer writer) {
        FilterCollectionWriter.j(a, b, c, writer);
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
