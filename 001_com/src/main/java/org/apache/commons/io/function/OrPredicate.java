/*
 * Joins two IOPredicates with logical OR. test hands both to Predicates.testOr. and, or and negate
 * build further predicates through Predicates, and and and or reject a null other. asPredicate
 * adapts it to a standard Predicate.
 */
package org.apache.commons.io.function;

import java.io.IOException;
import java.util.function.Predicate;

public final class OrPredicate<T> implements IOPredicate<T> {

    public final IOPredicate<? super T> first;
    public final IOPredicate<? super T> second;

    public OrPredicate(final IOPredicate<? super T> first, final IOPredicate<? super T> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public IOPredicate<T> and(final IOPredicate<? super T> other) {
        return Predicates.and(this, other);
    }

    @Override
    public Predicate<T> asPredicate() {
        return Predicates.asPredicate(this);
    }

    @Override
    public IOPredicate<T> negate() {
        return Predicates.negate(this);
    }

    @Override
    public IOPredicate<T> or(final IOPredicate<? super T> other) {
        return Predicates.or(this, other);
    }

    @Override
    public final boolean test(final T t) throws IOException {
        // testOr short-circuits: second runs only when first returns false, and an IOException
        // from first skips it.
        return Predicates.testOr(first, second, t);
    }
}
