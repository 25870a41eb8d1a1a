/*
 * Exposes UncheckedFilterWriter.l, bound to one writer, as a raw IOFunction from a CharSequence to
 * whatever l returns. Only apply has its own logic; each of the eight composition methods hands
 * this instance to its own s0_2 helper. The compile-time type of the argument picks the overload,
 * so a Function variable selects andThen(Function) and thus s0_2.c.
 */
package org.apache.commons.io.output;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.function.s0_2;

/**
 * Custom method reference to UncheckedFilterWriter.l(UncheckedFilterWriter, CharSequence).
 */
public final class f0_2 implements IOFunction {

    public final UncheckedFilterWriter a;

    public f0_2(UncheckedFilterWriter writer) {
        this.a = writer;
    }

    @Override
    public IOConsumer andThen(Consumer consumer) {
        return s0_2.a(this, consumer);
    }

    /**
     * The raw interface makes apply take Object, so an argument that is not a CharSequence fails
     * with ClassCastException at this cast, while null passes through to l.
     */
    @Override
    public final Object apply(Object sequence) {
        return UncheckedFilterWriter.l(a, (CharSequence) sequence);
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
