/*
 * Turns an IOComparator into a binary operator that returns the lesser of two values.
 * BinaryOperators.minBy builds one after checking the comparator for null. Conversion to
 * BiFunction and BinaryOperator goes through BiFunctions and BinaryOperators.
 */
package org.apache.commons.io.function;

import java.io.IOException;
import java.util.function.BiFunction;
import java.util.function.BinaryOperator;

public final class ComparatorOperator<T> implements IOBinaryOperator<T> {

    public final IOComparator<? super T> comparator;

    public ComparatorOperator(final IOComparator<? super T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public IOBiFunction<T, T, T> andThen(final IOFunction<? super T, ? extends T> after) {
        return BiFunctions.andThen(this, after);
    }

    @Override
    public final T apply(final T t, final T u) throws IOException {
        // min returns u only when compare(t, u) is positive, so a tie keeps t. For example, with
        // natural order, 3 and 5 give 3.
        return BinaryOperators.min(comparator, t, u);
    }

    @Override
    public BiFunction<T, T, T> asBiFunction() {
        return BiFunctions.asBiFunction(this);
    }

    @Override
    public BinaryOperator<T> asBinaryOperator() {
        return BinaryOperators.toBinaryOperator(this);
    }
}
