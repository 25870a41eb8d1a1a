package org.apache.commons.io.function;

import java.io.IOException;
import java.util.Objects;

/**
 * Static helper class for {@link IOQuadFunction}.
 *
 */
public final class QuadFunctions {

    /**
     * Creates a composed quad function that first applies this operator to its input, and then applies the given {@code after} operator to the result. If
     * evaluation of either operation throws an exception, it is relayed to the caller of the composed operation.
     * <p>
     * It is acceptable to throw {@link UncheckedIOException} in the {@code after} function.
     * </p>
     *
     * @param <T>      the type of the first argument to the function.
     * @param <U>      the type of the second argument to the function.
     * @param <V>      the type of the third argument to the function.
     * @param <W>      the type of the fourth argument to the function.
     * @param <R>      the type of the result of the operation.
     * @param <S>      the type of the result of the after function.
     * @param quad     this operator.
     * @param after    the operator to apply after this function applied.
     * @return a composed function that first applies this function and then applies the {@code after} operator.
     * @throws NullPointerException if after is null
     *
     */
    public static <T, U, V, W, R, S> IOQuadFunction<T, U, V, W, S> andThen(final IOQuadFunction<T, U, V, W, R> quad, final IOFunction<? super R, ? extends S> after) {
        // Fails at composition time, not at apply time, when after is null.
        Objects.requireNonNull(after);
        return new ComposedQuadFunction<>(quad, after);
    }

    public static <T, U, V, W, R, S> S applyThen(final IOQuadFunction<T, U, V, W, R> quadFunction, final IOFunction<? super R, ? extends S> after, final T t, final U u,
            final V v, final W w) throws IOException {
        // The quad result is passed straight to after, with no null check.
        return after.apply(quadFunction.apply(t, u, v, w));
    }

}
