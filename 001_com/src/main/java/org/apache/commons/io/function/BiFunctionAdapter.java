/*
 * Supplies an IOBiFunction whose apply returns Constants.second of its two arguments. It chains
 * and converts through BiFunctions.
 */
package org.apache.commons.io.function;

import java.util.function.BiFunction;

public final class BiFunctionAdapter<T, U, R> implements IOBiFunction<T, U, R> {

    @Override
    public IOBiFunction<T, U, R> andThen(final IOFunction<? super R, ? extends R> after) {
        return BiFunctions.andThen(this, after);
    }

    /**
     * The cast is unchecked, so a wrong type fails only where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final R apply(final T t, final U u) {
        return (R) Constants.second(t, u);
    }

    @Override
    public BiFunction<T, U, R> asBiFunction() {
        return BiFunctions.asBiFunction(this);
    }

}
