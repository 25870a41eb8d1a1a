package clone.core.common.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.oplus.backuprestore.common.utils.Logger;

import java.io.File;
import java.util.List;

/**
 * Asks the media scanner to index restored files, so they show in galleries and players.
 */
public class MediaScanHelper {
    private static final String TAG = "MediaScanHelper";
    private static MediaScanHelper sInstance;
    private final Context mContext;

    private MediaScanHelper(Context context) {
        // The application context is kept, so the singleton does not hold on to an activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The first caller's context is kept, and later contexts are ignored.
     */
    public static synchronized MediaScanHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaScanHelper(context);
        }
        return sInstance;
    }

    /** The listener, when given, hears of each file once it is scanned. */
    public void scanFiles(List<File> files, MediaScannerConnection.OnScanCompletedListener listener) {
        if (files == null || files.isEmpty()) {
            return;
        }
        String[] paths = new String[files.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = files.get(i).getAbsolutePath();
        }
        Logger.d(TAG, "scanFiles: " + paths.length);
        // Null MIME types let the scanner go by file extension. The call returns at once, and
        // scanning happens asynchronously.
        MediaScannerConnection.scanFile(mContext, paths, null, listener);
    }
}
