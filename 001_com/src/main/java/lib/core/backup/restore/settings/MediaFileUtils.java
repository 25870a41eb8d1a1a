package lib.core.backup.restore.settings;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Media-store lookups used when restored ringtones are set again.
 */
public final class MediaFileUtils {

    private MediaFileUtils() {
    }

    /**
     * The content URI of this audio file, or null when the media store does not list it.
     */
    public static Uri queryAudioUri(Context context, File file) {
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // try-with-resources closes the cursor and also accepts a null one.
        try (Cursor cursor = context.getContentResolver().query(collection,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Takes the first match only. Column 0 is _ID from the projection.
                return ContentUris.withAppendedId(collection, cursor.getLong(0));
            }
        }
        return null;
    }
}
