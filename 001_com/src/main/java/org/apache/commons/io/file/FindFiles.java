/*
 * Fits Files.find into an IOQuadFunction. Given a start path, a maximum depth, a matcher over path
 * and attributes, and visit options, it returns a lazy stream of the matching paths. andThen,
 * through QuadFunctions, wraps this in a ComposedQuadFunction so that a follow-up can transform
 * that stream.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.function.BiPredicate;
import java.util.stream.Stream;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOQuadFunction;
import org.apache.commons.io.function.QuadFunctions;

public final class FindFiles
        implements IOQuadFunction<Path, Integer, BiPredicate<Path, BasicFileAttributes>, FileVisitOption[], Stream<Path>> {

    @Override
    public IOQuadFunction<Path, Integer, BiPredicate<Path, BasicFileAttributes>, FileVisitOption[], Stream<Path>> andThen(
            final IOFunction<? super Stream<Path>, ? extends Stream<Path>> after) {
        return QuadFunctions.andThen(this, after);
    }

    @Override
    public final Stream<Path> apply(final Path start, final Integer maxDepth, final BiPredicate<Path, BasicFileAttributes> matcher,
            final FileVisitOption[] options) throws IOException {
        // The stream holds directories open, so the caller must close it. A null maxDepth throws
        // NullPointerException when it is unboxed.
        return Files.find(start, maxDepth, matcher, options);
    }
}
