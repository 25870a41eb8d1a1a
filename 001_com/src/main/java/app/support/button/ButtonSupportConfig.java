/*
 * Fixed constants for the button support package, with ENABLED false and release build type.
 */
package app.support.button;

public final class ButtonSupportConfig {
    public static final boolean ENABLED = false;
    public static final String BUTTON_PACKAGE = "com.support.button";
    public static final String BUILD_TYPE = "release";
}
