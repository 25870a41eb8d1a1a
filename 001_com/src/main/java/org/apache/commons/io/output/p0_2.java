/*
 * Defers a call to UnsynchronizedByteArrayOutputStream.b: the constructor stores a byte array, an
 * offset and a length, and each get repeats the call with those same values and returns its
 * result, with nothing cached between calls.
 */
package org.apache.commons.io.output;

import java.util.function.Supplier;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.function.r3_2;

/**
 * Custom method reference to UnsynchronizedByteArrayOutputStream.b(byte[], int, int).
 */
public final class p0_2 implements IOSupplier {

    public final byte[] a;
    public final int b;
    public final int c;

    public p0_2(byte[] bytes, int offset, int length) {
        this.a = bytes;
        this.b = offset;
        this.c = length;
    }

    @Override
    public Supplier asSupplier() {
        return r3_2.a(this);
    }

    @Override
    public final Object get() {
        return UnsynchronizedByteArrayOutputStream.b(a, b, c);
    }
}
