package utils;

import android.content.Context;

import com.oplus.foundation.app.keepalive.BackupRestoreKeepAliveManager;

/**
 * Marks the cloud import as a running transfer from the start of its loading or import to its
 * end or stop, so leaving the screen does not stop it.
 */
public class CheckPointManager {
    private static CheckPointManager sInstance;

    /**
     * The context is not used; one instance serves all callers.
     */
    public static synchronized CheckPointManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CheckPointManager();
        }
        return sInstance;
    }

    /**
     * Pair each start with stop at the end or stop of the loading or import.
     */
    public void start() {
        BackupRestoreKeepAliveManager.start();
    }

    public void stop() {
        BackupRestoreKeepAliveManager.stop();
    }
}
