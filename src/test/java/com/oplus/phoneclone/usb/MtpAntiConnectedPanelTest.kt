/*
 * Hosts MtpAntiConnectedPanel in a plain AppCompatActivity and drives it with two showMtpStateUi
 * calls, idling the main looper after each so the dialog work runs. The first call is expected to
 * show a COUIBottomSheetDialog carrying the old phone's unplug tip. The second closes that same
 * dialog, which is why it is kept from the first call, and raises the connected toast.
 */
package com.oplus.phoneclone.usb

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.oplus.backuprestore.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * A USB (MTP) connection during a transfer: the old phone's panel asks to unplug the cable, and
 * plugging state "connected" closes it with a tip.
 */
@RunWith(RobolectricTestRunner::class)
class MtpAntiConnectedPanelTest {

    @Test
    fun antiConnectedPanelShowsAndClosesOnConnect() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        MtpAntiConnectedPanel.showMtpStateUi(activity, 1, 2, 2062, 4)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as COUIBottomSheetDialog
        assertTrue(dialog.isShowing)
        assertEquals(
            activity.getString(R.string.mtp_anti_connected_old_phone_tip),
            dialog.contentView.findViewById<TextView>(R.id.tv_anti_connected_tip).text.toString()
        )

        // Only the first two arguments differ from the first call, and that change alone dismisses
        // the panel.
        MtpAntiConnectedPanel.showMtpStateUi(activity, 2, 0, 2062, 4)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertEquals(activity.getString(R.string.mtp_connected_tip), ShadowToast.getTextOfLatestToast())
    }
}
