package com.oplus.phoneclone

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.ixlalor.changeover.QuestionAndAnswer
import com.oplus.backuprestore.R
import com.oplus.backuprestore.activity.BackupRestoreMainActivity
import com.oplus.backuprestore.common.utils.ClickUtils
import com.oplus.phoneclone.activity.main.viewmodel.PhoneCloneViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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
        assertEquals(1, started.getIntExtra("capture_type", 0))
        assertEquals(0, currentPage(activity))
    }

    @Test
    fun newPhoneChoiceShowsTheOldPhoneTypePage() {
        val activity = launch()
        activity.findViewById<View>(R.id.btn_new).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, currentPage(activity))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun newPhoneActionOpensOnTheNewPhoneChoice() {
        val activity = launch(Intent("com.oplusos.intent.action.phone_clone.start_new_phone"))
        assertEquals(1, currentPage(activity))
    }

    @Test
    fun menuOpensBackupRestoreAndHelp() {
        val activity = launch()
        assertTrue(shadowOf(activity).clickMenuItem(R.id.item_backup_restore))
        val backup = shadowOf(activity).nextStartedActivity
        assertEquals(BackupRestoreMainActivity::class.java.name, backup.component?.className)
        assertTrue(backup.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        assertTrue(shadowOf(activity).clickMenuItem(R.id.item_help))
        val help = shadowOf(activity).nextStartedActivity
        assertEquals(QuestionAndAnswer::class.java.name, help.component?.className)
        assertTrue(help.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0)
    }
}
