package app.core.plugin.media.audio;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.oplus.backuprestore.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the audio files on external storage from the media store, and holds the folder selection made
 * for their backup.
 */
public class AudioScanner {
    private static final String TAG = "AudioScanner";
    /**
     * Volatile, so a flag set on one thread is seen by others without locking.
     */
    private static volatile boolean sSelect;
    /**
     * Read under its own monitor, and only ever handed out as a copy.
     */
    private static final ArrayList<String> sSelectedFolders = new ArrayList<>();

    private AudioScanner() {
    }

    /** The audio files with a file path, by path; empty when the media store cannot be read. */
    public static List<AudioInfo> scan(Context context) {
        List<AudioInfo> records = new ArrayList<>();
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE};
        // Only rows with a DATA path are read, sorted by path. The cursor is closed even when
        // reading fails.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.MediaColumns.DATA + " IS NOT NULL", null, MediaStore.MediaColumns.DATA)) {
            // The query can return a null cursor, which gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                // The indices follow the projection: 0 is DATA and 1 is SIZE.
                records.add(new AudioInfo(cursor.getString(0), cursor.getLong(1)));
            }
        } catch (Exception e) {
            Logger.w(TAG, "scan failed: " + e);
        }
        return records;
    }

    /** True while a folder selection applies to the next backup. */
    public static boolean isSelectActivityLaunched() {
        return sSelect;
    }

    public static void setSelectActivityLaunched(boolean select) {
        sSelect = select;
    }

    /** The selected folders; a copy, so callers cannot change the selection. */
    public static ArrayList<String> getSelectedFolders() {
        synchronized (sSelectedFolders) {
            return new ArrayList<>(sSelectedFolders);
        }
    }
}
