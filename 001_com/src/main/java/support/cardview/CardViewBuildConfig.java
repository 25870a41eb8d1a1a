package support.cardview;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class CardViewBuildConfig {
    /**
     * Generated constants for a release build of this library, with debug off.
     */
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.support.cardview";
    public static final String BUILD_TYPE = "release";
}
