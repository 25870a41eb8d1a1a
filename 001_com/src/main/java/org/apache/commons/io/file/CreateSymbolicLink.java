/*
 * Fits Files.createSymbolicLink into an IOTriFunction that takes the link path, the target path
 * and an attribute array, so link creation can be composed. andThen hands this and the follow-up
 * to TriFunctions.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOTriFunction;
import org.apache.commons.io.function.TriFunctions;

public final class CreateSymbolicLink implements IOTriFunction<Path /* link */, Path /* target */, FileAttribute<?>[] /* attributes */, Path /* result */> {

    @Override
    public IOTriFunction<Path, Path, FileAttribute<?>[], Path> andThen(final IOFunction<? super Path, ? extends Path> after) {
        return TriFunctions.andThen(this, after);
    }

    @Override
    public final Path apply(final Path link, final Path target, final FileAttribute<?>[] attributes) throws IOException {
        // The link comes first and the target second, which is the reverse of the usual copy
        // order.
        return Files.createSymbolicLink(link, target, attributes);
    }

}
