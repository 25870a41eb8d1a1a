/*
 * Binds one Appendable and exposes its three-argument append as a raw IOTriFunction that returns
 * the Appendable returned by append.
 */
package org.apache.commons.io.output;

import java.io.IOException;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOTriFunction;
import org.apache.commons.io.function.v3_2;

/**
 * Custom method reference to appendable.append(CharSequence, int, int).
 */
public final class y_2 implements IOTriFunction {

    public final Appendable a;

    public y_2(Appendable appendable) {
        this.a = appendable;
    }

    @Override
    public IOTriFunction andThen(IOFunction function) {
        return v3_2.a(this, function);
    }

    @Override
    public final Object apply(Object s, Object start, Object end) throws IOException {
        // Unboxing throws NullPointerException when start or end is null, and bad ranges are
        // reported by the Appendable itself under its append contract.
        return a.append((CharSequence) s, ((Integer) start).intValue(), ((Integer) end).intValue());
    }
}
