/*
 * Fits Files.setAttribute into an IOQuadFunction over a path, an attribute name, a new value and
 * link options, returning the path. andThen goes through QuadFunctions to build a
 * ComposedQuadFunction.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOQuadFunction;
import org.apache.commons.io.function.QuadFunctions;

public final class SetAttribute
        implements IOQuadFunction<Path, String, Object, LinkOption[], Path /* result */ > {

    @Override
    public IOQuadFunction<Path, String, Object, LinkOption[], Path> andThen(final IOFunction<? super Path, ? extends Path> after) {
        return QuadFunctions.andThen(this, after);
    }

    @Override
    public final Path apply(final Path path, final String attribute, final Object value, final LinkOption[] options) throws IOException {
        // The attribute name takes the form view:name, such as basic:lastModifiedTime, and the
        // view defaults to basic when it is left out.
        return Files.setAttribute(path, attribute, value, options);
    }

}
