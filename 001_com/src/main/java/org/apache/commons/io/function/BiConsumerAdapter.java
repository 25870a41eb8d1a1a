/*
 * Supplies an IOBiConsumer whose accept hands both arguments to Constants.ignoreBoth. It chains
 * through BiConsumers.andThen and converts through BiConsumers.asBiConsumer.
 */
package org.apache.commons.io.function;

import java.util.function.BiConsumer;

public final class BiConsumerAdapter<T, U> implements IOBiConsumer<T, U> {

    @Override
    public final void accept(final T t, final U u) {
        Constants.ignoreBoth(t, u);
    }

    @Override
    public IOBiConsumer<T, U> andThen(final IOBiConsumer<? super T, ? super U> after) {
        return BiConsumers.andThen(this, after);
    }

    @Override
    public BiConsumer<T, U> asBiConsumer() {
        return BiConsumers.asBiConsumer(this);
    }
}
