/*
 * Supplies an IOFunction from Object to Object whose apply returns Constants.identity of its
 * argument. The other methods cover every andThen and compose overload of IOFunction. Each hands
 * this instance, together with the given function, consumer or supplier, to the matching Functions
 * helper, so the result can be chained with both checked and standard java.util.function types.
 */
package org.apache.commons.io.function;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class ConstantFunction implements IOFunction<Object, Object> {

    /**
     * Because several overloads share this name, a lambda argument may need a cast or a typed
     * variable to pick between Consumer, IOConsumer, Function and IOFunction.
     */
    @Override
    public IOConsumer<Object> andThen(final Consumer<? super Object> after) {
        return Functions.andThenConsumer(this, after);
    }

    @Override
    public final Object apply(final Object t) {
        return Constants.identity(t);
    }

    @Override
    public Function<Object, Object> asFunction() {
        return Functions.asFunction(this);
    }

    @Override
    public IOFunction<Object, Object> compose(final Function<? super Object, ? extends Object> before) {
        return Functions.composeFunction(this, before);
    }

    @Override
    public IOConsumer<Object> andThen(final IOConsumer<? super Object> after) {
        return Functions.andThenIOConsumer(this, after);
    }

    @Override
    public IOFunction<Object, Object> compose(final IOFunction<? super Object, ? extends Object> before) {
        return Functions.composeIOFunction(this, before);
    }

    @Override
    public IOFunction<Object, Object> andThen(final Function<? super Object, ? extends Object> after) {
        return Functions.andThenFunction(this, after);
    }

    /**
     * Composing with a supplier yields an IOSupplier, because no input is left once before
     * provides the argument.
     */
    @Override
    public IOSupplier<Object> compose(final Supplier<? extends Object> before) {
        return Functions.composeSupplier(this, before);
    }

    @Override
    public IOFunction<Object, Object> andThen(final IOFunction<? super Object, ? extends Object> after) {
        return Functions.andThenIOFunction(this, after);
    }

    @Override
    public IOSupplier<Object> compose(final IOSupplier<? extends Object> before) {
        return Functions.composeIOSupplier(this, before);
    }

}
