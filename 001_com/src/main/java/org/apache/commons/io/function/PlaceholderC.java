/*
 * Declares an empty final class with no declared members at all.
 */
package org.apache.commons.io.function;

public final class PlaceholderC {
}
