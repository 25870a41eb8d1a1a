package support.card;

/**
 * Build configuration constants of the card module.
 */
public final class CardConfig {

    /**
     * Constant false, so code guarded by this flag is never taken in this build.
     */
    public static final boolean DEBUG = false;

    public static final String PACKAGE_NAME = "com.support.card";

    public static final String BUILD_TYPE = "release";
}
