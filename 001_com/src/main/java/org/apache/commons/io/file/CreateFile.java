/*
 * Fits Files.createFile into the IOBiFunction shape, so creating a file from a path and an
 * attribute array can join the library's composable functions. andThen hands this and the
 * follow-up to BiFunctions, and asBiFunction adapts it to a plain BiFunction.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.function.BiFunction;

import org.apache.commons.io.function.BiFunctions;
import org.apache.commons.io.function.IOBiFunction;
import org.apache.commons.io.function.IOFunction;

public final class CreateFile implements IOBiFunction<Path /* path */, FileAttribute<?>[] /* attributes */, Path /* result */> {


    @Override
    public IOBiFunction<Path, FileAttribute<?>[], Path> andThen(final IOFunction<? super Path, ? extends Path> after) {
        return BiFunctions.andThen(this, after);
    }

    @Override
    public final Path apply(final Path path, final FileAttribute<?>[] attributes) throws IOException {
        // Throws if the file already exists, and returns the path it was given, so a chained step
        // receives that path.
        return Files.createFile(path, attributes);
    }

    @Override
    public BiFunction<Path, FileAttribute<?>[], Path> asBiFunction() {
        return BiFunctions.asBiFunction(this);
    }

}
