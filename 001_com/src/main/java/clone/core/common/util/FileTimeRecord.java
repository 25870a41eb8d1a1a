package clone.core.common.util;

import backup.core.app.util.BackupManifest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.backuprestore.common.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the modified times a media backup saved (BackupManifest) beside its backup folder.
 */
public class FileTimeRecord {
    private static final String TAG = "FileTimeRecord";
    private final File mFile;

    public FileTimeRecord(String backupPath) {
        // The suffix is appended to the path string, so the manifest sits beside the backup
        // folder, not inside it.
        mFile = new File(backupPath + BackupManifest.FILE_SUFFIX);
    }

    /** Path to modified time; empty when the backup has no readable manifest. */
    public Map<String, Long> getTimeMap() {
        if (!mFile.exists()) {
            return new HashMap<>();
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(mFile), StandardCharsets.UTF_8)) {
            Map<String, Long> map = new Gson().fromJson(reader, new TypeToken<HashMap<String, Long>>() {
            }.getType());
            // Gson returns null for an empty file, which here gives an empty map.
            return map != null ? map : new HashMap<>();
        } catch (Exception e) {
            // Malformed JSON or a read error also gives an empty map.
            Logger.w(TAG, "getTimeMap failed: " + e);
            return new HashMap<>();
        }
    }
}
