/*
 * Supplies an IOConsumer whose accept passes each value to Consumers.acceptNothing. andThen and
 * asConsumer delegate to Consumers, so it can be chained or converted like any other IOConsumer.
 */
package org.apache.commons.io.function;

import java.io.IOException;
import java.util.function.Consumer;

public final class ConstantConsumer<T> implements IOConsumer<T> {

    @Override
    public final void accept(final T t) throws IOException {
        Consumers.acceptNothing(t);
    }

    @Override
    public IOConsumer<T> andThen(final IOConsumer<? super T> after) {
        return Consumers.andThen(this, after);
    }

    @Override
    public Consumer<T> asConsumer() {
        return Consumers.asConsumer(this);
    }

}
