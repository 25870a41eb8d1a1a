/*
 * Checks the clean job in two halves. Starting the check leaves exactly one pending job, for the
 * clean service. That service, started by hand, deletes a file in the tar cache only while the
 * process monitor is idle. tearDown stops the check and resets the shared process state.
 */
package com.oplus.foundation

import android.app.job.JobScheduler
import android.content.Context
import app.backup.util.StoragePaths
import com.oplus.phoneclone.PhoneCloneCleanService
import com.oplus.phoneclone.utils.ProcessMonitor
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The clean job: the check schedules the declared clean service, which deletes the transfer
 * cache only once no transfer runs.
 */
@RunWith(RobolectricTestRunner::class)
class CleanJobManagerTest {

    @After
    fun tearDown() {
        CleanJobManager.stopCleanJobCheck()
        ProcessMonitor.setState(ProcessMonitor.STATE_IDLE)
    }

    @Test
    fun checkSchedulesCleanServiceWhichClearsCacheWhenIdle() {
        val scheduler = RuntimeEnvironment.getApplication()
            .getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        CleanJobManager.startCleanJobCheck()
        // single() fails if there are zero or several pending jobs.
        assertEquals(PhoneCloneCleanService::class.java.name, scheduler.allPendingJobs.single().service.className)

        // A file is placed in the tar cache folder, creating the folder first.
        val tar = File(StoragePaths.getTarPath(), "TAR-FILE-1").apply { parentFile!!.mkdirs(); writeText("x") }
        val service = Robolectric.setupService(PhoneCloneCleanService::class.java)
        ProcessMonitor.setState(ProcessMonitor.getRunningState())
        // While a transfer runs, the job ends at once and deletes nothing.
        assertFalse(service.onStartJob(null))
        assertTrue(tar.exists())
        ProcessMonitor.setState(ProcessMonitor.STATE_IDLE)
        // Once idle again, the same call removes the cached file and still returns false.
        assertFalse(service.onStartJob(null))
        assertFalse(tar.exists())
    }
}
