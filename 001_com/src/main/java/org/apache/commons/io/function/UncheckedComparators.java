package org.apache.commons.io.function;

import java.util.Comparator;

/**
 * Static helper class for {@link IOComparator}.
 */
public final class UncheckedComparators {

    /**
     * Converts the given IOComparator to a Comparator, wrapping exceptions as required.
     *
     * @param <T> The input type to the comparator.
     * @param comparator The IOComparator to convert.
     * @return a Comparator.
     */
    public static <T> Comparator<T> toComparator(final IOComparator<T> comparator) {
        // IOException from the comparator is rethrown unchecked, because Comparator cannot declare
        // it.
        return (t, u) -> Uncheck.compare(comparator, t, u);
    }

}
