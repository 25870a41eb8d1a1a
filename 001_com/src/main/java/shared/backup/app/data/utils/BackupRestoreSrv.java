package shared.backup.app.data.utils;

import com.oplus.backuprestore.common.utils.TarUtils;
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat;

import java.util.HashSet;
import java.util.Set;

/**
 * Client of the app data service, which copies an app's private data folder out of and back into
 * its data directory, and packs a copied folder as a tar. Results: 0 or more on success, below 0
 * on failure.
 */
public class BackupRestoreSrv {
    private static final String EXCLUDE_OPTION = "--exclude=";

    /** Copies the app data folder srcPath to destPath. */
    public int backup(String srcPath, String destPath) {
        return AppDataServiceCompat.getInstance().backup(srcPath, destPath);
    }

    /** Copies the backed-up data folder srcPath into the app's data folder destPath. */
    public int restore(String srcPath, String destPath) {
        return AppDataServiceCompat.getInstance().restore(srcPath, destPath, false);
    }

    /**
     * Packs srcPath into the tar file destPath, leaving out the files and folders that the options
     * " --exclude=name" in excludeArgs name.
     */
    public int tarData(String srcPath, String destPath, String excludeArgs) {
        // A set, so a name given twice is excluded once; excludeArgs must not be null.
        Set<String> excludes = new HashSet<>();
        // Trimmed, then split on any run of whitespace, and tokens without the option prefix are
        // ignored. Example: " --exclude=cache --exclude=lib" gives {cache, lib}.
        for (String arg : excludeArgs.trim().split("\\s+")) {
            if (arg.startsWith(EXCLUDE_OPTION)) {
                excludes.add(arg.substring(EXCLUDE_OPTION.length()));
            }
        }
        return TarUtils.tar(srcPath, destPath, excludes);
    }
}
