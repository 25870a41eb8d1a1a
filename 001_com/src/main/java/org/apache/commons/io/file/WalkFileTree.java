/*
 * Fits Files.walkFileTree into an IOQuadFunction over a start path, visit options, a maximum depth
 * and a visitor, and returns the start path once the walk ends. andThen goes through QuadFunctions
 * to produce a ComposedQuadFunction.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOQuadFunction;
import org.apache.commons.io.function.QuadFunctions;

public final class WalkFileTree implements IOQuadFunction<Path, Set<FileVisitOption>, Integer, FileVisitor<? super Path>, Path> {

    @Override
    public IOQuadFunction<Path, Set<FileVisitOption>, Integer, FileVisitor<? super Path>, Path> andThen(final IOFunction<? super Path, ? extends Path> after) {
        return QuadFunctions.andThen(this, after);
    }

    @Override
    public final Path apply(final Path start, final Set<FileVisitOption> options, final Integer maxDepth, final FileVisitor<? super Path> visitor)
            throws IOException {
        // intValue throws NullPointerException on a null depth. A depth of 0 visits only the start
        // file itself.
        return Files.walkFileTree(start, options, maxDepth.intValue(), visitor);
    }

}
