package shared.core.app.utils;

/**
 * The folder an app keeps as its own at the root of the shared storage: it is named after the
 * app's package, and when present it goes into the backup beside the app's private data and back
 * to the storage root on restore.
 */
public class ExternalDataUtils {
    private ExternalDataUtils() {
    }

    public static String getExternalDataFolder(String packageName) {
        // The folder name is the package name itself, with no prefix or path added.
        return packageName;
    }
}
