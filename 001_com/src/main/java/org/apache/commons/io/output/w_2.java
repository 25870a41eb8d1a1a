package org.apache.commons.io.output;

import java.io.IOException;

/**
 * Static helpers that forward to {@link UncheckedAppendable} and wrap an {@link Appendable}.
 *
 * @see UncheckedAppendable
 */
public final class w_2 {

    /**
     * Appends a character to the given {@link UncheckedAppendable}.
     *
     * @param appendable The Appendable.
     * @param c The character to append to the Appendable.
     * @return The Appendable returned by the append call.
     * @throws IOException if an I/O error occurs.
     */
    public static Appendable a(final UncheckedAppendable appendable, final char c) throws IOException {
        // Returns the append result unchanged so callers can chain.
        return appendable.append_2(c);
    }

    /**
     * Appends to the given {@link UncheckedAppendable}.
     *
     * @param appendable The Appendable.
     * @param csq The character sequence to append which may be null.
     * @return The Appendable returned by the append call.
     * @throws IOException if an I/O error occurs.
     */
    public static Appendable b(final UncheckedAppendable appendable, final CharSequence csq) throws IOException {
        // A null sequence is passed on as is; its handling is left to append_3.
        return appendable.append_3(csq);
    }

    /**
     * Appends a subsequence to the given {@link UncheckedAppendable}.
     *
     * @param appendable The Appendable.
     * @param csq The character sequence to append which may be null.
     * @param start The index of the first character to append.
     * @param end The index of the character to stop appending.
     * @return The Appendable returned by the append call.
     * @throws IOException if an I/O error occurs.
     */
    public static Appendable c(final UncheckedAppendable appendable, final CharSequence csq, final int start, final int end)
            throws IOException {
        // Start and end are passed on without range checks, so validation is left to append_4.
        return appendable.append_4(csq, start, end);
    }

    /**
     * Wraps the given {@link Appendable} as an unchecked one.
     *
     * @param appendable The Appendable to wrap.
     * @return A new UncheckedAppendable wrapping the given Appendable.
     */
    public static UncheckedAppendable d(final Appendable appendable) {
        // Each call creates a fresh wrapper; no instance is shared between calls.
        return new UncheckedAppendableImpl(appendable);
    }
}
