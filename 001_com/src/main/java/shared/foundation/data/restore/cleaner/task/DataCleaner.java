package shared.foundation.data.restore.cleaner.task;

import android.content.Context;

import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.ixlalor.oneplus.utils.CheckUtils;
import com.oplus.backuprestore.common.utils.Logger;

import java.io.File;

/**
 * Removes, off the main thread, the change-over folders an earlier transfer left in the phone
 * storage (the received data is restored from there and is not needed once the app starts again).
 */
public class DataCleaner extends Thread {
    private static final String TAG = "DataCleaner";
    /**
     * Not final: setContext may swap it, and run reads it once, when it starts.
     */
    private Context context;

    public DataCleaner(Context context) {
        super(TAG);
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The change-over folders under the phone storage, old and new layout.
     */
    public static File[] changeOverFolders(Context context) {
        File root = SDCardUtils.getInternalSdDirectory(context);
        // Both folders are always returned, whether or not they exist; callers check.
        return new File[]{new File(root, CheckUtils.OLD_ROOT_PATH), new File(root, CheckUtils.NEW_ROOT_PATH)};
    }

    @Override
    public void run() {
        for (File folder : changeOverFolders(context)) {
            // A missing folder is skipped.
            if (folder.exists()) {
                Logger.info(TAG, "delete leftover " + folder);
                // A failed delete is not reported here.
                SDCardUtils.delFolder(folder.getPath());
            }
        }
    }
}
