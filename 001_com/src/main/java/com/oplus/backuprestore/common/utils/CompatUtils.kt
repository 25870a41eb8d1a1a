package com.oplus.backuprestore.common.utils

import android.app.job.JobScheduler
import android.content.Context
import com.ixlalor.backuprestore.BackupRestoreApplication

/**
 * What this device's system offers to the app.
 */
object CompatUtils {

    /** Whether the system runs scheduled jobs (its JobScheduler service is there). */
    @JvmStatic
    fun isSupportJobScheduler(): Boolean =
        BackupRestoreApplication.getAppContext().getSystemService(Context.JOB_SCHEDULER_SERVICE) is JobScheduler
}
