/*
 * Tests whether a value equals a stored reference. test passes value and the argument to
 * Predicates.valuesEqual, which calls value.equals(t). Predicates.equalTo builds this only for a
 * non-null reference and chooses NullPredicate for null, so on that path value is never null.
 */
package org.apache.commons.io.function;

import java.io.IOException;
import java.util.function.Predicate;

public final class EqualsPredicate<T> implements IOPredicate<T> {

    public final Object value;

    public EqualsPredicate(final Object value) {
        this.value = value;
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
        return Predicates.valuesEqual(value, t);
    }
}
