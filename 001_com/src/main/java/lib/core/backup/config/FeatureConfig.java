package lib.core.backup.config;

/**
 * Entries of the finished screen this build offers. Rating needs the app market and feedback the
 * vendor's feedback service, neither of which this build has, so both are off.
 */
public final class FeatureConfig {
    /**
     * Not final, so other code can switch them at run time; readers see the current value.
     */
    public static boolean hideRateEntry = false;
    public static boolean rateEntryEnabled = false;
    public static boolean feedbackEntryEnabled = false;

    private FeatureConfig() {
    }
}
