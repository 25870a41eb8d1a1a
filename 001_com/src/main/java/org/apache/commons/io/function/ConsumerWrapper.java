/*
 * Adapts a plain java.util.function.Consumer to IOConsumer by holding it and calling its accept
 * directly, so accept declares no IOException. andThen and asConsumer delegate to Consumers.
 */
package org.apache.commons.io.function;

import java.util.function.Consumer;

public final class ConsumerWrapper<T> implements IOConsumer<T> {

    public final Consumer<T> consumer;

    public ConsumerWrapper(final Consumer<T> consumer) {
        this.consumer = consumer;
    }

    @Override
    public final void accept(final T t) {
        consumer.accept(t);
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
