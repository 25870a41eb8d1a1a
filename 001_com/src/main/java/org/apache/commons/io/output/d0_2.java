/*
 * Holds one UncheckedFilterOutputStream and passes it to UncheckedFilterOutputStream.j on every
 * run, so that call can be stored as an IORunnable and performed later; asRunnable converts it
 * through i1.a.
 */
package org.apache.commons.io.output;

import org.apache.commons.io.function.IORunnable;
import org.apache.commons.io.function.i1;

/**
 * Custom method reference to UncheckedFilterOutputStream.j(UncheckedFilterOutputStream).
 */
public final class d0_2 implements IORunnable {

    public final UncheckedFilterOutputStream a;

    public d0_2(UncheckedFilterOutputStream stream) {
        this.a = stream;
    }

    @Override
    public Runnable asRunnable() {
        return i1.a(this);
    }

    @Override
    public final void run() {
        UncheckedFilterOutputStream.j(a);
    }
}
