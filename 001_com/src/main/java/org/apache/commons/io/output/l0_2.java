/*
 * Stores one UncheckedFilterWriter and calls UncheckedFilterWriter.j with it on every run, so that
 * call can be deferred as an IORunnable; asRunnable converts it through i1.a.
 */
package org.apache.commons.io.output;

import org.apache.commons.io.function.IORunnable;
import org.apache.commons.io.function.i1;

/**
 * Custom method reference to UncheckedFilterWriter.j(UncheckedFilterWriter).
 */
public final class l0_2 implements IORunnable {

    public final UncheckedFilterWriter a;

    public l0_2(UncheckedFilterWriter writer) {
        this.a = writer;
    }

    @Override
    public Runnable asRunnable() {
        return i1.a(this);
    }

    @Override
    public final void run() {
        UncheckedFilterWriter.j(a);
    }
}
