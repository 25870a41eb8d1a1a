/*
 * Captures a CharSequence and passes it to FilterCollectionWriter.k, together with each Writer
 * given to accept.
 */
package org.apache.commons.io.output;

import java.io.Writer;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

/**
 * Custom method reference to FilterCollectionWriter.k(CharSequence, Writer).
 */
public final class l_2 implements IOConsumer<Writer> {

    /**
     * Held by reference, not copied: if the caller passes a StringBuilder and changes it before
     * accept runs, k sees the new contents.
     */
    public final CharSequence a;

    public l_2(CharSequence sequence) {
        this.a = sequence;
    }

    @Override
    public final void accept(Writer writer) {
        FilterCollectionWriter.k(a, writer);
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
