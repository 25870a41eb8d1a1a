/*
 * Drives PhoneCloneRestActivity through Robolectric's activity controller, sends progress through
 * the RestScreenManager singleton, and runs the main looper by hand so posted UI updates land
 * before each assertion. The first test follows one lifecycle in order: setup, a percent update,
 * pause and stop (expected to start ForeGroundService), then resume and end the screen. The other
 * two tests check a single touch and a launch from the notification, reading what the activity
 * started from Robolectric's shadow queues.
 */
package com.oplus.phoneclone.activity

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.oplus.backuprestore.R
import com.oplus.foundation.activity.viewmodel.PercentTitle
import com.oplus.foundation.service.ForeGroundService
import com.oplus.phoneclone.PhoneCloneMainActivity
import com.oplus.phoneclone.rest.RestProgressView
import com.oplus.phoneclone.rest.RestScreenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The rest screen shows a running transfer's progress, puts it in a notification while away and
 * closes when the transfer ends or the user taps it.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneCloneRestActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs the tasks queued on the main looper so far, so work posted by the activity or by
     * RestScreenManager is applied before the next assertion reads the views.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun showsTheProgressUntilTheTransferEnds() {
        // With progress_type 3 the screen is expected to open with the backup-data-transmitting
        // head title.
        val intent = Intent(app, PhoneCloneRestActivity::class.java).putExtra("progress_type", 3)
        val controller = Robolectric.buildActivity(PhoneCloneRestActivity::class.java, intent).setup()
        val activity = controller.get()
        idle()
        assertEquals(app.getString(R.string.phone_clone_backup_data_transmitting), activity.findViewById<TextView>(R.id.head_main_title).text)

        // One percent update through the shared manager must show up twice: as the text "42%" and
        // as RestProgressView's progress value 42.
        RestScreenManager.instance.sendRestInfo("percent", PercentTitle("42"), 42, null)
        idle()
        assertEquals("42%", activity.findViewById<TextView>(R.id.head_progress_num).text.toString())
        assertEquals(42, activity.findViewById<RestProgressView>(R.id.progress_view).progress)

        // Leaving the screen is expected to start ForeGroundService with OPERATION_RUNNING;
        // nextStartedService removes and returns the first service started from the application.
        controller.pause().stop()
        val notice = shadowOf(app).nextStartedService
        assertEquals(ForeGroundService::class.java.name, notice.component?.className)
        assertEquals(ForeGroundService.OPERATION_RUNNING, notice.getIntExtra("operation", 0))

        controller.start().resume()
        idle()
        // Back in the foreground, endRestScreen closes the screen once the looper has run what it
        // posted.
        RestScreenManager.instance.endRestScreen()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTapLeavesTheRestScreen() {
        val activity = Robolectric.buildActivity(PhoneCloneRestActivity::class.java).setup().get()
        val now = SystemClock.uptimeMillis()
        assertFalse(activity.isFinishing)
        // A lone ACTION_UP at (10, 10), with no ACTION_DOWN before it, finishes the activity at
        // once, without idling the looper.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fromTheNotificationAfterTheTransferItOpensTheHome() {
        // Launched with start_from_notification, the activity is expected to finish during setup,
        // open PhoneCloneMainActivity and start ForeGroundService, each read from the shadows'
        // queues of started components.
        val intent = Intent(app, PhoneCloneRestActivity::class.java).putExtra("start_from_notification", true)
        val activity = Robolectric.buildActivity(PhoneCloneRestActivity::class.java, intent).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(PhoneCloneMainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(ForeGroundService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }
}
