package b5

import android.content.Context
import android.content.Intent
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.foundation.service.ForeGroundService

/**
 * Keeps the app in the foreground (through [ForeGroundService]) while a transfer runs.
 */
object ForegroundHelper {

    /**
     * Volatile, so a value set on one thread is seen on others.
     */
    @Volatile
    private var started = false

    /** Whether the foreground service runs. */
    @JvmStatic
    fun isStarted(): Boolean = started

    /** Starts the foreground service. */
    @JvmStatic
    fun start() {
        // Does not set started; only setStarted changes that flag.
        val context: Context = BackupRestoreApplication.getAppContext()
        // The service has to call startForeground soon after it starts; otherwise the system stops
        // the app.
        context.startForegroundService(Intent(context, ForeGroundService::class.java))
    }

    /**
     * Internal, so only this module can change the flag.
     */
    internal fun setStarted(started: Boolean) {
        this.started = started
    }
}
