package org.apache.commons.io.function;

import java.io.IOException;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Static helper class for {@link IOPredicate}.
 */
public final class Predicates {

    public static <T> IOPredicate<T> and(final IOPredicate<T> lhs, final IOPredicate<? super T> rhs) {
        Objects.requireNonNull(rhs);
        return new AndPredicate<>(lhs, rhs);
    }

    /**
     * The Predicate view rethrows IOException unchecked.
     */
    public static <T> Predicate<T> asPredicate(final IOPredicate<T> predicate) {
        return t -> Uncheck.test(predicate, t);
    }

    /**
     * Builds a NegatePredicate wrapping pre, which inverts its result.
     */
    public static <T> IOPredicate<T> negate(final IOPredicate<T> pre) {
        return new NegatePredicate<>(pre);
    }

    /**
     * rhs is checked at build time; lhs is not checked here.
     */
    public static <T> IOPredicate<T> or(final IOPredicate<T> lhs, final IOPredicate<? super T> rhs) {
        Objects.requireNonNull(rhs);
        return new OrPredicate<>(lhs, rhs);
    }

    public static <T> boolean testAnd(final IOPredicate<? super T> first, final IOPredicate<? super T> second, final T t)
            throws IOException {
        // Short-circuit order matters: second runs only when first is true.
        return first.test(t) && second.test(t);
    }

    public static <T> boolean testNot(final IOPredicate<T> negate, final T t) throws IOException {
        return !negate.test(t);
    }

    public static <T> boolean testOr(final IOPredicate<? super T> first, final IOPredicate<? super T> second, final T t) throws IOException {
        // Short-circuit order matters: second runs only when first is false.
        return first.test(t) || second.test(t);
    }

    /**
     * @return a constant predicate which always evaluates to {@code false}.
     */
    @SuppressWarnings("unchecked")
    public static <T> IOPredicate<T> alwaysFalse() {
        return (IOPredicate<T>) Constants.IO_PREDICATE_FALSE;
    }

    /**
     * @return a constant predicate which always evaluates to {@code true}.
     */
    @SuppressWarnings("unchecked")
    public static <T> IOPredicate<T> alwaysTrue() {
        return (IOPredicate<T>) Constants.IO_PREDICATE_TRUE;
    }

    /**
     * Returns a predicate that tests if two arguments are equal according to {@link Object#equals(Object)}.
     *
     * @param <T>       the type of arguments to the predicate.
     * @param targetRef the object reference with which to compare for equality, which may be {@code null}.
     * @return a predicate that tests if two arguments are equal according to {@link Object#equals(Object)}.
     * @see java.util.function.Predicate#isEqual(Object)
     */
    public static <T> IOPredicate<T> equalTo(final Object targetRef) {
        // A null target gets its own predicate, because EqualsPredicate calls equals on the stored
        // value.
        return targetRef == null ? new NullPredicate<>() : new EqualsPredicate<>(targetRef);
    }

    /**
     * Tests the equality of the given objects.
     *
     * @param objectA the first object to compare.
     * @param objectB the second object to compare.
     * @return the equality of the objects.
     * @throws IOException is never thrown.
     */
    public static boolean valuesEqual(final Object objectA, final Object objectB) throws IOException {
        // objectA must not be null; a null objectB gives false.
        return objectA.equals(objectB);
    }
}
