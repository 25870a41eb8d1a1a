package com.oplus.foundation

import com.oplus.backuprestore.common.utils.LogUtils as AppLogger
import com.oplus.phoneclone.utils.ProcessMonitor
import java.util.TimerTask

/**
 * The one-minute check that [CleanJobManager] arms: while a transfer still runs, the clean job is
 * scheduled again, so it only fires once the transfer has ended.
 */
class CleanJobTimerTask(private val handleTar: Boolean) : TimerTask() {

    /**
     * Runs on the Timer's background thread. handleTar is only logged here.
     */
    override fun run() {
        val running = ProcessMonitor.getState() == ProcessMonitor.getRunningState()
        AppLogger.i(TAG, "run handleTar:$handleTar running:$running")
        // While the transfer runs, this only re-arms the check. Any other state schedules nothing
        // more, so the checks stop.
        if (running) {
            CleanJobManager.startCleanJobCheck()
        }
    }

    companion object {
        private const val TAG = "CleanJobTimerTask"
    }
}
