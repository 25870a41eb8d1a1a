package backup.core.app.selection;

import backup.core.data.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the files of one type to the file selection screen: the screen that opens it sets the
 * list, the selection screen changes their checked flags in place.
 */
public final class FileSelectionHolder {
    private static List<FileInfo> files = new ArrayList<>();

    private FileSelectionHolder() {
    }

    public static synchronized List<FileInfo> getFiles() {
        // The shared list itself, not a copy.
        return files;
    }

    public static synchronized void setFiles(List<FileInfo> list) {
        // Null is stored as an empty list, so getFiles never returns null.
        files = list != null ? list : new ArrayList<>();
    }
}
