package com.oplus.phoneclone.utils

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.service.AppDisableCheckJobService

/**
 * Watches the restore that disables applications while their data comes in: its state, the
 * packages still recorded as disabled (see [AppDisableManager]), and the background check job
 * ([AppDisableCheckJobService]) that keeps looking while the restore runs.
 */
object ProcessMonitor {
    private const val TAG = "ProcessMonitor"
    const val STATE_IDLE = 0
    const val STATE_RUNNING = 1
    /**
     * Ids are shared by all of this app's jobs; another job given 2 would replace this one.
     */
    private const val JOB_ID = 2
    /**
     * Earliest start only; the scheduler may run the job later than a minute.
     */
    private const val CHECK_LATENCY_MS = 60 * 1000L

    /**
     * Volatile so that a state set on one thread is seen by readers on another.
     */
    @Volatile
    private var state = STATE_IDLE

    fun getState(): Int = state

    /**
     * Set by the restore: [STATE_RUNNING] while it runs, [STATE_IDLE] when it has ended.
     */
    fun setState(newState: Int) {
        LogUtils.i(TAG, "setState $state -> $newState")
        state = newState
    }

    /**
     * Always STATE_RUNNING, whatever the current state.
     */
    fun getRunningState(): Int = STATE_RUNNING

    /**
     * Packages disabled during a restore and not yet enabled or removed again.
     */
    fun getPendingList(): List<String> = AppDisableManager.getDisablePkgSet().toList()

    /**
     * Runs the check job again in a minute (replacing one already scheduled).
     */
    fun scheduleJob() {
        val context = BackupRestoreApplication.getAppContext()
        // Without the scheduler service nothing is scheduled and nothing is logged.
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler ?: return
        val job = JobInfo.Builder(JOB_ID, ComponentName(context, AppDisableCheckJobService::class.java))
            .setMinimumLatency(CHECK_LATENCY_MS)
            .build()
        // RESULT_SUCCESS (1) or RESULT_FAILURE (0); a failure is only logged.
        val result = scheduler.schedule(job)
        LogUtils.i(TAG, "scheduleJob result:$result")
    }
}
