package common.app.backup.startup;

import android.content.Context;

import com.oplus.backuprestore.common.utils.Logger;

import common.app.support.util.LogInitializer;

/**
 * Work the application starts on its own thread: the log file on every OS version.
 */
public final class BackgroundStarter {

    private BackgroundStarter() {
    }

    public static void start(Context context) {
        // First, so that the log line below already goes to the file; later calls do not start
        // file logging again.
        LogInitializer.init(context);
        Logger.d("BackgroundStarter", "started");
    }
}
