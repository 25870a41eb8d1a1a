package com.oplus.phoneclone

import android.app.job.JobParameters
import android.app.job.JobService
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.phoneclone.utils.ProcessMonitor
import v8.CleanCacheManager

/**
 * The clean job that CleanJobManager schedules: once no transfer runs, it deletes what the
 * transfers left in the cache folders.
 */
class PhoneCloneCleanService : JobService() {

    override fun onStartJob(params: JobParameters?): Boolean {
        val running = ProcessMonitor.getState() == ProcessMonitor.getRunningState()
        LogUtils.i(TAG, "onStartJob running:$running")
        // While a transfer runs nothing is deleted, and this run is not retried.
        if (!running) {
            CleanCacheManager.getCleanCacheHelper().clearCache()
        }
        // The work above is done synchronously, so the job is already over.
        return false
    }

    /**
     * Not asking to reschedule when the system stops the job.
     */
    override fun onStopJob(params: JobParameters?): Boolean = false

    companion object {
        private const val TAG = "PhoneCloneCleanService"
    }
}
