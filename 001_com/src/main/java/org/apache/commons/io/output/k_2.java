/*
 * Captures a String and, for each Writer handed to accept, calls FilterCollectionWriter.a with
 * that string first and the writer second, so one captured text can be applied to any number of
 * writers.
 */
package org.apache.commons.io.output;

import java.io.Writer;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

/**
 * Custom method reference to FilterCollectionWriter.a(String, Writer).
 */
public final class k_2 implements IOConsumer<Writer> {

    public final String a;

    public k_2(String text) {
        this.a = text;
    }

    @Override
    public final void accept(Writer writer) {
        FilterCollectionWriter.a(a, writer);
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
