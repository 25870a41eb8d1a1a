/*
 * Chains an IOQuadFunction with an IOFunction. apply calls QuadFunctions.applyThen, which passes
 * the four arguments to quadFunction and feeds that result into function. QuadFunctions.andThen
 * builds this after rejecting a null function, and this constructor does no check of its own.
 */
package org.apache.commons.io.function;

import java.io.IOException;

public final class ComposedQuadFunction<T, U, V, W, R, S> implements IOQuadFunction<T, U, V, W, S> {

    public final IOQuadFunction<T, U, V, W, R> quadFunction;
    public final IOFunction<? super R, ? extends S> function;

    public ComposedQuadFunction(final IOQuadFunction<T, U, V, W, R> quadFunction,
            final IOFunction<? super R, ? extends S> function) {
        this.quadFunction = quadFunction;
        this.function = function;
    }

    @Override
    public IOQuadFunction<T, U, V, W, S> andThen(final IOFunction<? super S, ? extends S> after) {
        return QuadFunctions.andThen(this, after);
    }

    @Override
    public final S apply(final T t, final U u, final V v, final W w) throws IOException {
        // If quadFunction throws, function never runs, and the IOException reaches the caller.
        return QuadFunctions.applyThen(quadFunction, function, t, u, v, w);
    }
}
