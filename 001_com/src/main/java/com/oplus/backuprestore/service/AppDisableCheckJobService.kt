/*
 * Runs as a scheduled job that checks whether ProcessMonitor reports its running state and, if so,
 * asks ProcessMonitor on an IO coroutine to schedule the job again. A stop request is answered
 * with a retry only while the monitor's pending list has entries.
 */
package com.oplus.backuprestore.service

import android.app.job.JobParameters
import android.app.job.JobService

import com.oplus.backuprestore.common.utils.Logger
import com.oplus.phoneclone.utils.ProcessMonitor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppDisableCheckJobService: JobService() {
    companion object {
        private const val TAG = "AppDisableCheckJobService"
    }
    override fun onStartJob(params: JobParameters?): Boolean {
        Logger.d(TAG, "onStartJob")
        if (ProcessMonitor.getState() == ProcessMonitor.getRunningState()) {
            Logger.d(TAG, "process is running, schedule job again")
            GlobalScope.launch(Dispatchers.IO) {
                ProcessMonitor.scheduleJob()
            }
        }
        // Returning false tells JobScheduler the work is already finished, so any rescheduling
        // comes only from the launch above.
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        val size = ProcessMonitor.getPendingList().size
        Logger.d(TAG, "onStopJob, size:$size")
        // For example, 3 pending entries asks JobScheduler to retry and 0 does not.
        return (size > 0)
    }
}
