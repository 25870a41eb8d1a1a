/*
 * Starts Logger's file log once per process, writing to log/backuprestore.log under the
 * application context's files directory. Debug output follows the app's debuggable flag, and any
 * call after the first returns at once.
 */
package common.app.support.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.oplus.backuprestore.common.utils.Logger;

import java.io.File;

/**
 * Sets up Logger's file logging under the app's files directory; later calls change nothing.
 */
public final class LogInitializer {

    private static final String LOG_DIR = "log";
    private static final String LOG_FILE = "backuprestore.log";

    private static volatile boolean sInitialized;

    private LogInitializer() {
    }

    /**
     * Because the method is synchronized, only the first caller starts the log, and a thread that
     * was waiting then finds sInitialized already true.
     */
    public static synchronized void init(Context context) {
        if (sInitialized) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        boolean debuggable = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        Logger.startFileLog(new File(new File(app.getFilesDir(), LOG_DIR), LOG_FILE), debuggable);
        // The flag is set only after startFileLog returns, so if it throws, the next init tries
        // again.
        sInitialized = true;
        Logger.info("LogInitializer", "file log started, debug = " + debuggable);
    }
}
