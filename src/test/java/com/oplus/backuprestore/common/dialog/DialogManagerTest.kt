/*
 * Checks DialogManager with QuickStartDialogFactory on a real AppCompatActivity. It covers one
 * open dialog per id, button actions given at show or update time, dismissal by id, and closing
 * when the activity is destroyed. Each button click is followed by idling the main looper, so the
 * click handling and dismissal finish before the checks run.
 */
package com.oplus.backuprestore.common.dialog

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.dialog.DialogIds
import app.quickstart.QuickStartDialogFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogManagerTest {

    private val exitId = DialogIds.EXIT_SETUP_DIALOG_ID

    @Test
    fun showsOneDialogPerIdRunsItsActionAndDismissesById() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val clicks = mutableListOf<String>()
        // The listener passed here is the one the neutral button runs.
        val dialog = DialogManager.showDialog(activity, QuickStartDialogFactory, exitId, { _, _ -> clicks += "exit" })
            as AlertDialog
        assertTrue(dialog.isShowing)
        // Showing the same id while its dialog is open returns the same instance instead of a
        // second dialog.
        assertSame(dialog, DialogManager.showDialog(activity, QuickStartDialogFactory, exitId))
        // The factory gives no dialog for this id, so showDialog returns null.
        assertNull(DialogManager.showDialog(activity, QuickStartDialogFactory, DialogIds.DIALOG_ID_2040))

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("exit"), clicks)
        assertFalse(dialog.isShowing)

        // Once the first dialog is dismissed, the same id builds a new one.
        val again = DialogManager.showDialog(activity, QuickStartDialogFactory, exitId)!!
        assertNotSame(dialog, again)
        DialogManager.dismissDialog(activity, exitId)
        assertFalse(again.isShowing)
    }

    @Test
    fun updateRebuildsOpenDialogsWithNewActionsAndDestroyClosesThem() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = controller.get()
        val clicks = mutableListOf<String>()
        val old = DialogManager.showDialog(activity, QuickStartDialogFactory, exitId, { _, _ -> clicks += "old" })!!

        // The map gives each id a pair of listeners; the first is the one the neutral button runs,
        // as the click below shows.
        DialogManager.updateDialogs(activity, QuickStartDialogFactory,
            mapOf(exitId to Pair({ _: DialogInterface, _: Int -> clicks += "new" }, { _: DialogInterface, _: Int -> })))
        val rebuilt = DialogManager.showDialog(activity, QuickStartDialogFactory, exitId) as AlertDialog
        // Updating closes the open dialog, and the next show for that id returns a rebuilt one.
        assertFalse(old.isShowing)
        assertNotSame(old, rebuilt)
        rebuilt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("new"), clicks)

        val camera = DialogManager.showDialog(activity, QuickStartDialogFactory, DialogIds.CAMERA_BUG_DIALOG_ID)!!
        // Destroying the activity through its controller closes the dialogs still open for it.
        controller.destroy()
        assertFalse(camera.isShowing)
    }
}
