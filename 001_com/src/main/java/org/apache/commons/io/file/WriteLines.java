/*
 * Fits Files.write for lines of text into an IOQuadFunction over a path, the lines, a charset and
 * open options, returning the path. andThen goes through QuadFunctions so that a follow-up step
 * can act on that path.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOQuadFunction;
import org.apache.commons.io.function.QuadFunctions;

public final class WriteLines implements IOQuadFunction<Path, Iterable<? extends CharSequence>, Charset, OpenOption[], Path /* result */ > {

    @Override
    public IOQuadFunction<Path, Iterable<? extends CharSequence>, Charset, OpenOption[], Path> andThen(final IOFunction<? super Path, ? extends Path> after) {
        return QuadFunctions.andThen(this, after);
    }

    @Override
    public final Path apply(final Path path, final Iterable<? extends CharSequence> lines, final Charset charset, final OpenOption[] options)
            throws IOException {
        // Each line is followed by the platform line separator. With no options, the file is
        // created, or truncated if it already exists.
        return Files.write(path, lines, charset, options);
    }

}
