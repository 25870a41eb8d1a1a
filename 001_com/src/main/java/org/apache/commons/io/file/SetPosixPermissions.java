/*
 * Fits Files.setPosixFilePermissions into an IOBiFunction from a path and a permission set to that
 * same path. Permission changes can then be chained with BiFunctions.andThen or passed on as a
 * plain BiFunction through asBiFunction.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;
import java.util.function.BiFunction;

import org.apache.commons.io.function.BiFunctions;
import org.apache.commons.io.function.IOBiFunction;
import org.apache.commons.io.function.IOFunction;

public final class SetPosixPermissions implements IOBiFunction<Path, Set<PosixFilePermission>, Path> {

    @Override
    public IOBiFunction<Path, Set<PosixFilePermission>, Path> andThen(final IOFunction<? super Path, ? extends Path> after) {
        return BiFunctions.andThen(this, after);
    }

    @Override
    public final Path apply(final Path path, final Set<PosixFilePermission> perms) throws IOException {
        // The set replaces all existing permissions. A file system without the POSIX attribute
        // view throws UnsupportedOperationException.
        return Files.setPosixFilePermissions(path, perms);
    }

    @Override
    public BiFunction<Path, Set<PosixFilePermission>, Path> asBiFunction() {
        return BiFunctions.asBiFunction(this);
    }

}
