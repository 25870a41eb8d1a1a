package com.oplus.phoneclone.activity.newphone

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.oplus.backuprestore.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWifiManager

/**
 * The new phone's QR page: once the hotspot is up, it shows a code that tells the old phone how
 * to join it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [QRCodePageTest.LocalOnlyHotspotWifiManager::class])
class QRCodePageTest {

    /** The Wi-Fi service starting a local-only hotspot, as a phone does. */
    @Implements(WifiManager::class)
    class LocalOnlyHotspotWifiManager : ShadowWifiManager() {
        @RealObject
        private lateinit var wifiManager: WifiManager

        /**
         * Fixed SSID and passphrase; onStarted goes to the given handler, or to the main looper
         * when none is given, so it only runs when the test idles the looper.
         */
        @Implementation
        protected fun startLocalOnlyHotspot(callback: WifiManager.LocalOnlyHotspotCallback, handler: Handler?) {
            val config = SoftApConfiguration.Builder()
                .setSsid(SSID)
                .setPassphrase(KEY, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK)
                .build()
            // LocalOnlyHotspotReservation is an inner class of WifiManager, so it is built from
            // the real manager instance.
            val reservation = wifiManager.LocalOnlyHotspotReservation(config)
            (handler ?: Handler(Looper.getMainLooper())).post { callback.onStarted(reservation) }
        }
    }

    /**
     * The values the QR code has to carry back.
     */
    companion object {
        const val SSID = "CloneAp-1234"
        const val KEY = "pass-5678"
    }

    private lateinit var controller: ActivityController<PhoneCloneReceiveUIActivity>

    /** The page is left as the user leaves it: its hotspot callback and receiving end with it. */
    @After
    fun tearDown() {
        // finish() comes before pause, stop and destroy, so the activity is already finishing when
        // it is destroyed.
        controller.get().finish()
        controller.pause().stop().destroy()
    }

    @Test
    fun sameBrandOldPhoneGetsTheHotspotInTheCode() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PhoneCloneReceiveUIActivity::class.java)
            .putExtra("old_phone_type", 2)
            .putExtra("direct_intent_create_qr_code", false)
        controller = Robolectric.buildActivity(PhoneCloneReceiveUIActivity::class.java, intent).setup()
        val activity = controller.get()
        val image = activity.findViewById<ImageView>(R.id.iv_qrcode)
        var drawable: BitmapDrawable? = null
        // The code is drawn only after the hotspot callback runs, so this idles and polls for up
        // to 10 s.
        val end = System.currentTimeMillis() + 10_000
        while (drawable == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            drawable = image.drawable as? BitmapDrawable
            if (drawable == null) Thread.sleep(20)
        }
        assertNotNull("no QR code shown", drawable)
        val bitmap = drawable!!.bitmap
        // RGBLuminanceSource reads ARGB pixels; HybridBinarizer turns them into black and white
        // for the reader.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val text = QRCodeReader().decode(
            BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        ).text
        // The text has a prefix before its JSON object, so parsing starts at the first '{'; with
        // no '{', indexOf gives -1 and substring throws.
        val json = JSONObject(text.substring(text.indexOf('{')))
        assertEquals(SSID, json.getString("ssid"))
        assertEquals(KEY, json.getString("key"))
        assertEquals(1, json.getInt("newPhoneType"))
    }
}
