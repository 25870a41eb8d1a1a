/*
 * Robolectric tests of the phone-clone home screen. The old-phone choice starts the capture
 * screen. The new-phone choice moves the view model's current page from 0 to 1 and shows the
 * old-phone-type fragment, and back returns to 0. The Android type opens the receive screen unless
 * airplane mode is on. The new-phone action opens directly on page 1. The menu starts backup and
 * restore, and help. setUp resets ClickUtils' last click time, so a test's first click isn't
 * measured against a click from an earlier test.
 */
package com.oplus.phoneclone

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.ixlalor.changeover.QuestionAndAnswer
import com.oplus.backuprestore.R
import com.oplus.backuprestore.activity.BackupRestoreMainActivity
import com.oplus.backuprestore.common.utils.ClickUtils
import com.oplus.backuprestore.compat.constant.ConstantCompat
import com.oplus.phoneclone.activity.newphone.PhoneCloneReceiveUIActivity
import com.oplus.phoneclone.activity.main.viewmodel.PhoneCloneViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The home's two choices and its menu.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneCloneMainActivityTest {

    @Before
    fun setUp() {
        ClickUtils.resetLastClickTime()
    }

    private fun launch(intent: Intent? = null): PhoneCloneMainActivity {
        // setup runs create, start and resume. Idling the main looper then runs whatever those
        // posted before the test looks at the screen.
        val activity = Robolectric.buildActivity(PhoneCloneMainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun currentPage(activity: PhoneCloneMainActivity) =
        ViewModelProvider(activity)[PhoneCloneViewModel::class.java].getCurrentPage().value

    @Test
    fun oldPhoneChoiceOpensTheScan() {
        val activity = launch()
        activity.findViewById<View>(R.id.btn_old).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.oplus.phoneclone.activity.oldphone.PhoneCloneCaptureActivity", started.component?.className)
        // The default 0 differs from the expected 1, so a missing extra fails the check.
        assertEquals(1, started.getIntExtra("capture_type", 0))
        // Starting the scan leaves the home on its first page.
        assertEquals(0, currentPage(activity))
    }

    @Test
    fun newPhoneChoiceShowsTheOldPhoneTypePage() {
        val activity = launch()
        activity.findViewById<View>(R.id.btn_new).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, currentPage(activity))
        // The new-phone choice stays inside this activity, so no intent is started.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        val page = activity.supportFragmentManager.findFragmentByTag("select_old_phone")!!
        assertTrue(page.isVisible)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.support_android).visibility)

        // Back goes through the dispatcher. The same fragment instance is then checked as hidden,
        // which shows the page is hidden rather than removed.
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, currentPage(activity))
        assertTrue(page.isHidden)
    }

    /** Opens the old phone type page with every permission the new phone asks for granted. */
    private fun launchOldPhoneTypePage(): PhoneCloneMainActivity {
        // Grants the required permissions in one spread, plus Bluetooth, nearby Wi-Fi and
        // notification permissions by name, before the type page is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            *ConstantCompat.getInstance().requiredPermissions, "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_ADVERTISE", "android.permission.NEARBY_WIFI_DEVICES",
            "android.permission.POST_NOTIFICATIONS"
        )
        val activity = launch()
        activity.findViewById<View>(R.id.btn_new).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun androidPhoneTypeOpensTheReceiveScreen() {
        val activity = launchOldPhoneTypePage()
        activity.findViewById<View>(R.id.support_android).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PhoneCloneReceiveUIActivity::class.java.name, started.component?.className)
        // The default -1 tells a missing extra apart from any real type. The Android type has to
        // send 2.
        assertEquals(2, started.getIntExtra("old_phone_type", -1))
    }

    @Test
    fun airplaneModeStopsTheAndroidPhoneType() {
        // Airplane mode is set before launch. The Android type then shows a dialog and starts no
        // activity.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.AIRPLANE_MODE_ON, 1)
        val activity = launchOldPhoneTypePage()
        activity.findViewById<View>(R.id.support_android).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun newPhoneActionOpensOnTheNewPhoneChoice() {
        // Only the action is given. The activity has to open on page 1 without any click.
        val activity = launch(Intent("com.oplusos.intent.action.phone_clone.start_new_phone"))
        assertEquals(1, currentPage(activity))
    }

    @Test
    fun menuOpensBackupRestoreAndHelp() {
        val activity = launch()
        // clickMenuItem returns whether the activity handled the item, so an unhandled item fails
        // here.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.item_backup_restore))
        val backup = shadowOf(activity).nextStartedActivity
        assertEquals(BackupRestoreMainActivity::class.java.name, backup.component?.className)
        // Flags are tested by bit, because other flags may be set alongside.
        assertTrue(backup.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        assertTrue(shadowOf(activity).clickMenuItem(R.id.item_help))
        val help = shadowOf(activity).nextStartedActivity
        assertEquals(QuestionAndAnswer::class.java.name, help.component?.className)
        assertTrue(help.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0)
    }
}
