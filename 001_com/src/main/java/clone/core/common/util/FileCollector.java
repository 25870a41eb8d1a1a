package clone.core.common.util;

import backup.core.app.util.BackupManifest;

import java.io.File;
import java.util.List;

/**
 * Gathers the files of a backup folder tree for restore.
 */
public class FileCollector {
    private FileCollector() {
    }

    /**
     * Adds file itself, or every file under it when it is a folder, to files. The backup's own
     * manifest is not a backed-up file and is left out.
     */
    public static void collectFiles(File file, List<File> files) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    collectFiles(child, files);
                }
            }
        } else if (!BackupManifest.FILE_NAME.equals(file.getName())) {
            files.add(file);
        }
    }
}
