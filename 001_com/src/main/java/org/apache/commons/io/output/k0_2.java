/*
 * Exposes UncheckedFilterWriter.k, bound to one writer, as a raw IOTriFunction whose result is
 * whatever k returns; andThen hands this instance to v3_2.a.
 */
package org.apache.commons.io.output;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOTriFunction;
import org.apache.commons.io.function.v3_2;

/**
 * Custom method reference to UncheckedFilterWriter.k(UncheckedFilterWriter, CharSequence, Integer, Integer).
 */
public final class k0_2 implements IOTriFunction {

    public final UncheckedFilterWriter a;

    public k0_2(UncheckedFilterWriter writer) {
        this.a = writer;
    }

    @Override
    public IOTriFunction andThen(IOFunction function) {
        return v3_2.a(this, function);
    }

    /**
     * Each of the three casts fails with ClassCastException on a wrong type, while null values
     * pass the casts and reach k.
     */
    @Override
    public final Object apply(Object sequence, Object start, Object end) {
        return UncheckedFilterWriter.k(a, (CharSequence) sequence, (Integer) start, (Integer) end);
    }
}
