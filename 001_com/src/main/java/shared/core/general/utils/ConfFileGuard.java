package shared.core.general.utils;

import java.io.File;

/**
 * Keeps a finished backup's conf file from being changed: it is read-only except while the app
 * itself rewrites it.
 */
public class ConfFileGuard {
    private ConfFileGuard() {
    }

    public static boolean protect(File file) {
        // False when the read-only flag could not be set.
        return file.setReadOnly();
    }

    public static boolean unprotect(File file) {
        // This restores write permission for the owner only.
        return file.setWritable(true);
    }
}
