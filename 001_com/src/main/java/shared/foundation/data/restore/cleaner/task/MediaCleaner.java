package shared.foundation.data.restore.cleaner.task;

import android.content.Context;
import android.provider.MediaStore;

import com.oplus.backuprestore.common.utils.Logger;

import java.io.File;

/**
 * Drops the media-store entries of files in the change-over folders, which DataCleaner removes,
 * so the gallery and music apps list no missing files.
 */
public class MediaCleaner extends Thread {
    private static final String TAG = "MediaCleaner";
    private Context context;

    /**
     * No context is set here, so setContext must be called before start.
     */
    public MediaCleaner() {
        super(TAG);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        for (File folder : DataCleaner.changeOverFolders(context)) {
            try {
                // "<folder>/%" matches the entries inside the folder, but not the folder's own
                // entry.
                int rows = context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                        MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{folder.getPath() + File.separator + "%"});
                Logger.info(TAG, "removed " + rows + " entries under " + folder);
            } catch (RuntimeException e) {
                Logger.w(TAG, "clean media entries failed: " + e.getMessage());
            }
        }
    }
}
