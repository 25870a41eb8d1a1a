/*
 * Captures a char array with an offset and a length and applies them, through
 * FilterCollectionWriter.l, to each Writer given to accept.
 */
package org.apache.commons.io.output;

import java.io.Writer;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

/**
 * Custom method reference to FilterCollectionWriter.l(char[], int, int, Writer).
 */
public final class n_2 implements IOConsumer<Writer> {

    /**
     * The array is held by reference, and b and c are stored without any range check here, so new
     * n_2(buf, 2, 3) makes accept(w) call l(buf, 2, 3, w).
     */
    public final char[] a;
    public final int b;
    public final int c;

    public n_2(char[] chars, int offset, int length) {
        this.a = chars;
        this.b = offset;
        this.c = length;
    }

    @Override
    public final void accept(Writer writer) {
        FilterCollectionWriter.l(a, b, c, writer);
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
