/*
 * Captures a char array and, for each Writer given to accept, calls FilterCollectionWriter.b with
 * the array first and the writer second.
 */
package org.apache.commons.io.output;

import java.io.Writer;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

/**
 * Custom method reference to FilterCollectionWriter.b(char[], Writer).
 */
public final class m_2 implements IOConsumer<Writer> {

    /**
     * The constructor stores the caller's array itself, so any edits made to it before accept are
     * what b receives.
     */
    public final char[] a;

    public m_2(char[] chars) {
        this.a = chars;
    }

    @Override
    public final void accept(Writer writer) {
        FilterCollectionWriter.b(a, writer);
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
