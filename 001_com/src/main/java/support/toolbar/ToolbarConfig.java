package support.toolbar;

/**
 * Build configuration constants of the toolbar module.
 */
public final class ToolbarConfig {

    /**
     * Constant false, so any branch guarded by this flag is never taken here.
     */
    public static final boolean DEBUG = false;

    public static final String PACKAGE_NAME = "com.support.toolbar";

    public static final String BUILD_TYPE = "release";
}
