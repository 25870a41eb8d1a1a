/*
 * Presents an IOSpliterator's tryAdvance as an IOFunction from an element action to a Boolean.
 * apply forwards the action to the held spliterator and boxes the answer. The eight andThen and
 * compose overloads each pass this instance and the other step to the matching Functions helper,
 * covering checked and standard functions, consumers and suppliers.
 */
package org.apache.commons.io.function;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class TryAdvanceFunction<T> implements IOFunction<IOConsumer<? super T>, Boolean> {

    public final IOSpliterator<T> spliterator;

    public TryAdvanceFunction(final IOSpliterator<T> spliterator) {
        this.spliterator = spliterator;
    }

    /**
     * With a consumer after it, the result is an IOConsumer of actions, so the Boolean goes to
     * that consumer and is not returned to the caller.
     */
    @Override
    public IOConsumer<IOConsumer<? super T>> andThen(final Consumer<? super Boolean> after) {
        return Functions.andThenConsumer(this, after);
    }

    /**
     * apply declares no IOException, which compiles only because this tryAdvance declares none
     * either.
     */
    @Override
    public final Boolean apply(final IOConsumer<? super T> action) {
        return Boolean.valueOf(spliterator.tryAdvance(action));
    }

    @Override
    public Function<IOConsumer<? super T>, Boolean> asFunction() {
        return Functions.asFunction(this);
    }

    @Override
    public IOFunction<IOConsumer<? super T>, Boolean> compose(final Function<? super IOConsumer<? super T>, ? extends IOConsumer<? super T>> before) {
        return Functions.composeFunction(this, before);
    }

    @Override
    public IOConsumer<IOConsumer<? super T>> andThen(final IOConsumer<? super Boolean> after) {
        return Functions.andThenIOConsumer(this, after);
    }

    @Override
    public IOFunction<IOConsumer<? super T>, Boolean> compose(final IOFunction<? super IOConsumer<? super T>, ? extends IOConsumer<? super T>> before) {
        return Functions.composeIOFunction(this, before);
    }

    @Override
    public IOFunction<IOConsumer<? super T>, Boolean> andThen(final Function<? super Boolean, ? extends Boolean> after) {
        return Functions.andThenFunction(this, after);
    }

    /**
     * Composing with a supplier of actions yields an IOSupplier of Boolean, because no input
     * remains once the action is supplied.
     */
    @Override
    public IOSupplier<Boolean> compose(final Supplier<? extends IOConsumer<? super T>> before) {
        return Functions.composeSupplier(this, before);
    }

    @Override
    public IOFunction<IOConsumer<? super T>, Boolean> andThen(final IOFunction<? super Boolean, ? extends Boolean> after) {
        return Functions.andThenIOFunction(this, after);
    }

    @Override
    public IOSupplier<Boolean> compose(final IOSupplier<? extends IOConsumer<? super T>> before) {
        return Functions.composeIOSupplier(this, before);
    }
}
