/*
 * Declares an empty final class with no members of its own.
 */
package org.apache.commons.io.file;

public final class PlaceholderFiles {
}
