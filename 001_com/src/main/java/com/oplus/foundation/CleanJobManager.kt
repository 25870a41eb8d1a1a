/*
 * Arranges a deferred cleanup. startCleanJobCheck cancels any pending timer and registers a
 * persisted JobScheduler job for PhoneCloneCleanService. It then arms a one-minute Timer that runs
 * CleanJobTimerTask. With handleTar set, it also clears the cache at once. stopCleanJobCheck only
 * cancels the timer, while cancelCleanCacheJobScheduler removes the job by its id when
 * JobScheduler is supported. The timer is the only mutable state, and start and stop share it.
 */
package com.oplus.foundation

import android.annotation.SuppressLint
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import com.oplus.backuprestore.common.utils.LogUtils as AppLogger
import com.oplus.backuprestore.common.utils.CompatUtils
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.phoneclone.PhoneCloneCleanService
import java.util.Timer
import v8.CleanCacheManager

@SuppressLint("StaticFieldLeak")
object CleanJobManager {
    private const val TAG = "CleanJobManager"
    private val mContext by lazy {
        BackupRestoreApplication.getAppContext()
    }
    /**
     * Scheduling and cancelling both use this id, so each new schedule replaces the earlier job
     * instead of adding a second one.
     */
    private const val JOB_ID = 1
    /**
     * 2 * 60 * 1000 = 120000 ms, the least time before the system may run the job.
     */
    private const val JOB_MIN_LATENCY_MS = 2 * 60 * 1000L
    private const val CHECK_DELAY_MS = 60 * 1000L //1分钟

    private var mCleanTimer: Timer? = null

    @Suppress("UNUSED")
    fun cancelCleanCacheJobScheduler() {
        AppLogger.i(TAG, "cancelCleanCacheJobScheduler")
        if (CompatUtils.isSupportJobScheduler()) {
            val jobScheduler: JobScheduler =
                mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.cancel(JOB_ID)
            AppLogger.i(TAG, "onDestroy jobScheduler cancelAll()")
        }
    }

    private fun createCleanCacheJobScheduler() {
        AppLogger.i(TAG, "createCleanCacheJobScheduler")
        if (CompatUtils.isSupportJobScheduler()) {
            val systemService = mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE)
            val jobScheduler = systemService as? JobScheduler
            jobScheduler?.let {
                // Cancelling first leaves at most one pending job under JOB_ID before the new one
                // is scheduled.
                it.cancel(JOB_ID)

                val jobInfo = JobInfo.Builder(
                    JOB_ID,
                    ComponentName(
                        mContext,
                        PhoneCloneCleanService::class.java
                    )
                ).setMinimumLatency(JOB_MIN_LATENCY_MS).setPersisted(true).build()
                it.schedule(jobInfo)
            }
        }
    }

    fun startCleanJobCheck(handleTar: Boolean = false) {
        AppLogger.i(TAG, "onCleanJobCheck")
        // A cancelled Timer cannot take new tasks, so the old one is dropped and a fresh Timer is
        // created for each check.
        mCleanTimer?.cancel()
        createCleanCacheJobScheduler()
        mCleanTimer = Timer()
        mCleanTimer?.schedule(CleanJobTimerTask(handleTar), CHECK_DELAY_MS)
        // The cache is cleared on the caller's thread, after the job and timer are already set up.
        if (handleTar) {
            CleanCacheManager.getCleanCacheHelper().clearCache()
        }
    }

    fun stopCleanJobCheck() {
        AppLogger.i(TAG, "onStopCleanJobCheck")
        // Only the timer is stopped; the job registered by startCleanJobCheck stays scheduled.
        mCleanTimer?.cancel()
    }
}
