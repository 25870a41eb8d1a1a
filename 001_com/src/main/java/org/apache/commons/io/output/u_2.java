/*
 * Turns the handleIOException method of one ProxyWriter into an IOConsumer of IOException, so
 * exception handling can be passed wherever a consumer is expected.
 */
package org.apache.commons.io.output;

import java.io.IOException;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

/**
 * Custom method reference to ProxyWriter.handleIOException(IOException).
 */
public final class u_2 implements IOConsumer<IOException> {

    public final ProxyWriter a;

    public u_2(ProxyWriter writer) {
        this.a = writer;
    }

    /**
     * The throws clause lets an IOException raised by handleIOException propagate to whoever calls
     * accept.
     */
    @Override
    public final void accept(IOException exception) throws IOException {
        a.handleIOException(exception);
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        return org.apache.commons.io.function.i0_2.a(this, consumer);
    }

    @Override
    public Consumer asConsumer() {
        return org.apache.commons.io.function.i0_2.b(this);
    }
}
