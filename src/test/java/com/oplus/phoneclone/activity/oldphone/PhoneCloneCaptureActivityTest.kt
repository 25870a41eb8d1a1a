/*
 * Encodes a QrCodeInfo in its Android form, draws it as a 400 by 400 bitmap with LogoUtils, and
 * copies it into a camera frame passed straight to PhoneCloneCaptureActivity's
 * PreviewFrameCallback, so no camera is needed. The activity, opened with capture_type 1, must
 * finish with RESULT_OK and return the same code text under scan_result once the looper has run.
 */
package com.oplus.phoneclone.activity.oldphone

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Looper
import android.util.Size
import com.oplus.phoneclone.QrCodeInfo
import com.oplus.phoneclone.utils.LogoUtils
import com.oplus.phoneclone.utils.QrCodeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The old phone's scan: a camera frame showing the new phone's QR code gives the code back to the
 * screen that opened the scan.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneCloneCaptureActivityTest {

    @Test
    fun frameWithTheNewPhonesCodeReturnsIt() {
        val code = QrCodeUtils.encode(QrCodeInfo().apply {
            setSsid("CloneAp-1234")
            setPwd("pass-5678")
            setApIp("192.168.43.1")
            setNewPhoneType(1)
        }.encodeForAndroid())
        val size = 400
        val bitmap = LogoUtils.createQrCode(code, size)
        // The camera's NV21 frame: its first size x size bytes are the luminance.
        val frame = ByteArray(size * size * 3 / 2) { 128.toByte() }
        for (y in 0 until size) {
            for (x in 0 until size) {
                // Black modules become luminance 0 and every other pixel 255, so the frame's grey
                // image matches the bitmap pixel for pixel.
                frame[y * size + x] = if (bitmap.getPixel(x, y) == Color.BLACK) 0 else 255.toByte()
            }
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), PhoneCloneCaptureActivity::class.java)
            .putExtra("capture_type", 1)
        val activity = Robolectric.buildActivity(PhoneCloneCaptureActivity::class.java, intent).setup().get()

        // The callback is built on the activity and fed the frame directly; the idle that follows
        // runs whatever it posted before the result is read.
        PhoneCloneCaptureActivity.PreviewFrameCallback(activity).onPreviewFrame(frame, Size(size, size), ImageFormat.NV21)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(code, shadowOf(activity).resultIntent.getStringExtra("scan_result"))
    }
}
