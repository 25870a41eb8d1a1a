package clone.core.common.util;

import java.io.File;
import java.util.List;

/**
 * Gathers the files of a backup folder tree for restore.
 */
public class FileCollector {
    private FileCollector() {
    }

    /**
     * Adds file itself, or every file under it when it is a folder, to files.
     */
    public static void collectFiles(File file, List<File> files) {
        // A null or missing file adds nothing.
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null for a folder it cannot read. Such a folder is skipped, and
            // the order of children is not defined.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    collectFiles(child, files);
                }
            }
        } else {
            files.add(file);
        }
    }
}
