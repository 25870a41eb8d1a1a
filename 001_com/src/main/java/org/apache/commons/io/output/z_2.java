/*
 * Binds one Appendable and exposes append(CharSequence) as a raw IOFunction whose result is the
 * Appendable returned by append. Only apply touches the Appendable; the eight composition methods
 * pass this instance to s0_2 helpers. The compile-time type of the argument fixes the helper, so
 * an IOFunction variable selects andThen(IOFunction) and s0_2.d rather than s0_2.c.
 */
package org.apache.commons.io.output;

import java.io.IOException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.function.s0_2;

/**
 * Custom method reference to appendable.append(CharSequence).
 */
public final class z_2 implements IOFunction {

    public final Appendable a;

    public z_2(Appendable appendable) {
        this.a = appendable;
    }

    @Override
    public IOConsumer andThen(Consumer consumer) {
        return s0_2.a(this, consumer);
    }

    /**
     * The cast rejects non-CharSequence arguments with ClassCastException; under the Appendable
     * contract a null sequence is appended as the four characters "null".
     */
    @Override
    public final Object apply(Object t) throws IOException {
        return a.append((CharSequence) t);
    }

    @Override
    public Function asFunction() {
        return s0_2.e(this);
    }

    @Override
    public IOFunction compose(Function function) {
        return s0_2.f(this, function);
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        return s0_2.b(this, consumer);
    }

    @Override
    public IOFunction compose(IOFunction function) {
        return s0_2.g(this, function);
    }

    @Override
    public IOFunction andThen(Function function) {
        return s0_2.c(this, function);
    }

    @Override
    public IOSupplier compose(Supplier supplier) {
        return s0_2.h(this, supplier);
    }

    @Override
    public IOFunction andThen(IOFunction function) {
        return s0_2.d(this, function);
    }

    @Override
    public IOSupplier compose(IOSupplier supplier) {
        return s0_2.i(this, supplier);
    }
}
