package com.oplus.foundation.activity

import android.content.Context
import com.ixlalor.backuprestore.BackupRestoreApplication

/**
 * The notification a running transfer shows.
 */
object NotificationManager {
    /**
     * This must equal the id the transfer's notification is posted with, or cancel removes
     * nothing.
     */
    private const val TRANSFER_NOTIFICATION_ID = 1

    /** Takes the transfer's notification away (the page that shows its end is up). */
    @JvmStatic
    fun cancelNotification() {
        val manager = BackupRestoreApplication.getAppContext()
            .getSystemService(Context.NOTIFICATION_SERVICE) as? android.app.NotificationManager
        // Does nothing when the service is not available.
        manager?.cancel(TRANSFER_NOTIFICATION_ID)
    }
}
