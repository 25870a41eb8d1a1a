package backup.core.app.util;

import com.google.gson.Gson;
import com.oplus.backuprestore.common.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The modified times of the files a media backup copied, keyed by each file's absolute path. They
 * are saved as JSON beside the backup folder (its path plus FILE_SUFFIX), so the folder holds only
 * the backed-up files; FileTimeRecord reads them on restore.
 */
public class BackupManifest {
    private static final String TAG = "BackupManifest";
    public static final String FILE_SUFFIX = ".modified_times.json";

    /**
     * Insertion order is kept, so the JSON lists the files in the order they were recorded.
     */
    public final Map<String, Long> modifiedTimes = new LinkedHashMap<>();
    private final File mFile;

    public BackupManifest(String backupPath) {
        // For a backupPath of /sdcard/Backup/Photo the file is
        // /sdcard/Backup/Photo.modified_times.json, a sibling of the folder.
        mFile = new File(backupPath + FILE_SUFFIX);
    }

    /** Writes the times gathered so far; a failure is logged and the backup goes on without them. */
    public void save() {
        File folder = mFile.getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            Logger.w(TAG, "save: cannot create " + folder);
            return;
        }
        // The stream truncates any earlier file, so each save rewrites the whole map.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(mFile), StandardCharsets.UTF_8)) {
            new Gson().toJson(modifiedTimes, writer);
        } catch (Exception e) {
            Logger.w(TAG, "save failed: " + e);
        }
    }

    /** Saves the times; nothing stays open between calls, so this is all closing needs. */
    public void close() {
        save();
    }
}
