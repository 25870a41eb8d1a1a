/*
 * Holds compile-time build constants: build type, flavor, package names, fully qualified
 * application class names and boolean flags.
 */
package app.config;

public final class AppConfig {
    public static final String BUILD_TYPE = "release";
    /**
     * The flavor joins BRAND, OS_FLAVOR, VARIANT_PALL, VARIANT_EXPORT and VARIANT_AALL in that
     * order, with every part after the first capitalised.
     */
    public static final String FLAVOR = "oneplusO2osPallExportAall";
    public static final String PACKAGE_NAME = "com.oplus.backuprestore.common";
    /**
     * DEBUG and the other primitive and String constants are inlined into callers at compile time,
     * so changing one means recompiling those callers.
     */
    public static final boolean DEBUG = false;
    public static final String VARIANT_PALL = "pall";
    public static final boolean EXTRA_FLAG = false;
    public static final String H2O2_APPLICATION = "com.oplus.backuprestore.compat.OSCompatH2O2Application";
    public static final String EXTRA_SUFFIX = "";
    public static final String VARIANT_EXPORT = "export";
    public static final String SDK_BASE_APPLICATION = "com.oplus.backuprestore.compat.SdkBaseApplication";
    public static final String SDK_O2OS_APPLICATION = "com.oplus.backuprestore.compat.SdkCompatO2OSApplication";
    public static final String EXTRA_APPLICATION = "";
    public static final String LEGACY_PACKAGE_NAME = "com.coloros.backuprestore";
    public static final String OS_FLAVOR = "o2os";
    public static final String VARIANT_AALL = "aall";
    public static final boolean ENABLED = true;
    public static final String EXTRA_VALUE = "";
    public static final String BRAND = "oneplus";
}
