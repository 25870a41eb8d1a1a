/*
 * Supplies an IOPredicate over Object whose test returns Constants.returnFalse for the argument.
 * and, or and negate wrap it through Predicates, so and or or with a null other throws
 * NullPointerException. asPredicate adapts it to a standard Predicate.
 */
package org.apache.commons.io.function;

import java.util.function.Predicate;

public final class ConstantPredicate implements IOPredicate<Object> {

    @Override
    public IOPredicate<Object> and(final IOPredicate<? super Object> other) {
        return Predicates.and(this, other);
    }

    @Override
    public Predicate<Object> asPredicate() {
        return Predicates.asPredicate(this);
    }

    @Override
    public IOPredicate<Object> negate() {
        return Predicates.negate(this);
    }

    @Override
    public IOPredicate<Object> or(final IOPredicate<? super Object> other) {
        return Predicates.or(this, other);
    }

    @Override
    public final boolean test(final Object t) {
        return Constants.returnFalse(t);
    }

}
