/*
 * Compile-time constants for the brand base module, in release form with DEBUG off.
 */
package brand.base;

/**
 * Build configuration constants of the brand base module.
 */
public final class BrandConfig {
    
    public static final boolean DEBUG = false;
    
    public static final String PACKAGE_NAME = "com.example.backuprestore.brand.base";
    
    public static final String BUILD_TYPE = "release";
    
    /**
     * FLAVOR_KEY joins BRAND, OS, SCOPE, ACTION and SUFFIX in camel case, so changing one part
     * means updating it too.
     */
    public static final String FLAVOR_KEY = "acmeO2osPallExportAall";

    public static final String BRAND = "acme";

    public static final String OS = "o2os";

    public static final String SCOPE = "pall";

    public static final String ACTION = "export";

    public static final String SUFFIX = "aall";

    public static final String EXTRA_PRIMARY = "";

    public static final String EXTRA_SECONDARY = "";

    public static final boolean ENABLE_FLAG = false;

    public static final String EXTRA_TERTIARY = "";

    public static final boolean EXTRA_FLAG = true;
}
