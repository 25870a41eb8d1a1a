/*
 * Fits Files.createTempFile into an IOQuadFunction over a directory, prefix, suffix and
 * attributes. andThen goes through QuadFunctions, which rejects a null follow-up and builds a
 * ComposedQuadFunction that passes the new path on to it.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOQuadFunction;
import org.apache.commons.io.function.QuadFunctions;

public final class CreateTempFile implements IOQuadFunction<Path, String, String, FileAttribute<?>[], Path> {

    @Override
    public IOQuadFunction<Path, String, String, FileAttribute<?>[], Path> andThen(final IOFunction<? super Path, ? extends Path> after) {
        return QuadFunctions.andThen(this, after);
    }

    @Override
    public final Path apply(final Path dir, final String prefix, final String suffix, final FileAttribute<?>[] attrs) throws IOException {
        // The file name puts the prefix and suffix around a generated part.
        return Files.createTempFile(dir, prefix, suffix, attrs);
    }

}
