/*
 * Runs two IOConsumers on the same value. It keeps them as public final fields and hands both,
 * with the value, to Consumers.acceptBoth in accept. andThen chains it through Consumers.andThen,
 * and asConsumer adapts it to a plain Consumer.
 */
package org.apache.commons.io.function;

import java.io.IOException;
import java.util.function.Consumer;

public final class ChainedConsumer<T> implements IOConsumer<T> {

    public final IOConsumer<? super T> first;
    public final IOConsumer<? super T> second;

    public ChainedConsumer(final IOConsumer<? super T> first, final IOConsumer<? super T> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void accept(final T t) throws IOException {
        Consumers.acceptBoth(this.first, this.second, t);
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
