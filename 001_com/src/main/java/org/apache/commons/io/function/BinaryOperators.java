package org.apache.commons.io.function;

import java.io.IOException;
import java.util.Objects;
import java.util.function.BinaryOperator;

/**
 * Static helper class for {@link IOBinaryOperator}.
 */
public final class BinaryOperators {

    /**
     * Converts the given IOBinaryOperator to a BinaryOperator, wrapping exceptions as required.
     *
     * @param <T> the type of the operator inputs and result
     * @param function The IOBinaryOperator to convert.
     * @return a BinaryOperator.
     */
    public static <T> BinaryOperator<T> toBinaryOperator(final IOBinaryOperator<T> function) {
        // IOException from the operator is rethrown unchecked, because BinaryOperator cannot
        // declare it.
        return (t, u) -> Uncheck.apply(function, t, u);
    }

    // Returns the greater value; on a tie, the first one.
    public static <T> T max(final IOComparator<? super T> comparator, final T t, final T u) throws IOException {
        // Ties keep t because only a strictly negative compare result selects u.
        return comparator.compare(t, u) < 0 ? u : t;
    }

    // Returns the lesser value; on a tie, the first one.
    public static <T> T min(final IOComparator<? super T> comparator, final T t, final T u) throws IOException {
        // Ties keep t because only a strictly positive compare result selects u.
        return comparator.compare(t, u) > 0 ? u : t;
    }

    /**
     * Fails early with NullPointerException on a null comparator, not later when the operator is
     * applied.
     */
    public static <T> IOBinaryOperator<T> maxBy(final IOComparator<? super T> comparator) {
        Objects.requireNonNull(comparator);
        return new ComparatorMaxOperator<>(comparator);
    }

    /**
     * Returns a ComparatorOperator, which applies min, so ties keep the first argument.
     */
    public static <T> IOBinaryOperator<T> minBy(final IOComparator<? super T> comparator) {
        Objects.requireNonNull(comparator);
        return new ComparatorOperator<>(comparator);
    }
}
