/*
 * Drives the app-disable check job service directly through onStartJob and onStopJob. The restore
 * state and the record of disabled packages are the two inputs, and the pending jobs of the
 * shadowed JobScheduler are the output. Both inputs are process-wide, so tearDown puts them back
 * after each test.
 */
package com.oplus.backuprestore.service

import android.app.job.JobScheduler
import android.content.Context
import com.oplus.phoneclone.utils.AppDisableManager
import com.oplus.phoneclone.utils.ProcessMonitor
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
 * The app-disable check job: while the restore runs it schedules itself again, and the system is
 * asked to re-run a stopped job only while disabled packages are still recorded.
 */
@RunWith(RobolectricTestRunner::class)
class AppDisableCheckJobServiceTest {

    private val scheduler = RuntimeEnvironment.getApplication()
        .getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    @After
    fun tearDown() {
        ProcessMonitor.setState(ProcessMonitor.STATE_IDLE)
        AppDisableManager.getDisablePkgSet().clear()
    }

    @Test
    fun reschedulesWhileRestoreRunsAndAsksRerunWhilePackagesPending() {
        val service = Robolectric.setupService(AppDisableCheckJobService::class.java)

        // In the idle state the job ends at once and schedules nothing; the short sleep leaves
        // time for any background work before the empty check.
        assertFalse(service.onStartJob(null))
        Thread.sleep(300)
        assertTrue(scheduler.allPendingJobs.isEmpty())

        // In the running state the service schedules itself again, possibly off the calling
        // thread, so the pending list is polled for up to 5 seconds.
        ProcessMonitor.setState(ProcessMonitor.getRunningState())
        assertFalse(service.onStartJob(null))
        val deadline = System.currentTimeMillis() + 5000
        while (scheduler.allPendingJobs.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        assertEquals(AppDisableCheckJobService::class.java.name, scheduler.allPendingJobs.single().service.className)

        // onStopJob gives JobService's reschedule flag: false while no package is recorded, true
        // once one is.
        assertFalse(service.onStopJob(null))
        AppDisableManager.addDisablePkgRecord("com.example.restored")
        assertTrue(service.onStopJob(null))
    }
}
