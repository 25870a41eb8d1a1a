/*
 * Fixed constants for the tips support package, with ENABLED false and release build type.
 */
package app.support.tips;

public final class TipsSupportConfig {
    public static final boolean ENABLED = false;
    public static final String TIPS_PACKAGE = "com.support.tips";
    public static final String BUILD_TYPE = "release";
}
