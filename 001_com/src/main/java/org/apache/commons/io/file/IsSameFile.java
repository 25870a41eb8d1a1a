/*
 * Fits Files.isSameFile into an IOBiFunction from two paths to a Boolean, so the check can be
 * chained through BiFunctions.andThen or passed on as a plain BiFunction.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiFunction;

import org.apache.commons.io.function.BiFunctions;
import org.apache.commons.io.function.IOBiFunction;
import org.apache.commons.io.function.IOFunction;

public final class IsSameFile implements IOBiFunction<Path, Path, Boolean> {

    @Override
    public IOBiFunction<Path, Path, Boolean> andThen(final IOFunction<? super Boolean, ? extends Boolean> after) {
        return BiFunctions.andThen(this, after);
    }

    @Override
    public final Boolean apply(final Path path1, final Path path2) throws IOException {
        // Two equal paths give true without touching the file system; in every other case the
        // files themselves are checked.
        return Files.isSameFile(path1, path2);
    }

    @Override
    public BiFunction<Path, Path, Boolean> asBiFunction() {
        return BiFunctions.asBiFunction(this);
    }

}
