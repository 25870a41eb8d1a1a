/*
 * Opens the new phone's receive screen under Robolectric, with a WifiManager shadow that makes
 * local-only hotspot starts succeed, and checks what the screen does with the hotspot. Both
 * shadowed start calls build a reservation carrying the fixed SSID and passphrase and a band, then
 * report onStarted asynchronously. One test decodes the QR bitmap on the page with ZXing and reads
 * the hotspot details from its JSON. The other turns on 5 GHz support and checks the band the
 * hotspot helper records. tearDown() finishes and destroys the page each test opened.
 */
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
import com.oplus.phoneclone.connect.WifiAp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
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
import java.util.concurrent.Executor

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
        /**
         * The real WifiManager behind this shadow. It is needed because
         * LocalOnlyHotspotReservation is an inner class, built on an instance.
         */
        @RealObject
        private lateinit var wifiManager: WifiManager

        @Implementation
        protected fun startLocalOnlyHotspot(callback: WifiManager.LocalOnlyHotspotCallback, handler: Handler?) {
            // The call without settings always comes up on the 2 GHz band. With a null handler the
            // callback is posted to the main looper, so it runs only when the test idles that
            // looper.
            val reservation = reservation(SoftApConfiguration.BAND_2GHZ)
            (handler ?: Handler(Looper.getMainLooper())).post { callback.onStarted(reservation) }
        }

        /** The hotspot asked for with settings: it comes up on the band that they give. */
        @Implementation
        protected fun startLocalOnlyHotspot(
            config: SoftApConfiguration,
            executor: Executor,
            callback: WifiManager.LocalOnlyHotspotCallback
        ) {
            // The band comes from the caller's configuration, and onStarted runs through the
            // caller's executor instead of a handler.
            val reservation = reservation(config.band)
            executor.execute { callback.onStarted(reservation) }
        }

        /**
         * A WPA2-PSK configuration with the companion's SSID and KEY, which the first test expects
         * to find inside the QR code.
         */
        private fun reservation(band: Int) = wifiManager.LocalOnlyHotspotReservation(
            SoftApConfiguration.Builder()
                .setSsid(SSID)
                .setPassphrase(KEY, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK)
                .setBand(band)
                .build()
        )
    }

    companion object {
        const val SSID = "CloneAp-1234"
        const val KEY = "pass-5678"
    }

    /**
     * Set by openPage(). tearDown() depends on every test having opened the page.
     */
    private lateinit var controller: ActivityController<PhoneCloneReceiveUIActivity>

    /** The page is left as the user leaves it: its hotspot callback and receiving end with it. */
    @After
    fun tearDown() {
        controller.get().finish()
        controller.pause().stop().destroy()
    }

    /**
     * The page gets the given old phone type and direct_intent_create_qr_code set to false.
     * setup() then takes it through create, start and resume.
     */
    private fun openPage(oldPhoneType: Int): PhoneCloneReceiveUIActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PhoneCloneReceiveUIActivity::class.java)
            .putExtra("old_phone_type", oldPhoneType)
            .putExtra("direct_intent_create_qr_code", false)
        controller = Robolectric.buildActivity(PhoneCloneReceiveUIActivity::class.java, intent).setup()
        return controller.get()
    }

    @Test
    fun sameBrandOldPhoneGetsTheHotspotInTheCode() {
        val activity = openPage(2)
        val image = activity.findViewById<ImageView>(R.id.iv_qrcode)
        var drawable: BitmapDrawable? = null
        // Idles the main looper every 20 ms for up to 10 s until the image view holds a
        // BitmapDrawable, because the shadow's hotspot start reports back asynchronously.
        val end = System.currentTimeMillis() + 10_000
        while (drawable == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            drawable = image.drawable as? BitmapDrawable
            if (drawable == null) Thread.sleep(20)
        }
        assertNotNull("no QR code shown", drawable)
        val bitmap = drawable!!.bitmap
        // Reads the pixels row by row with the width as stride, the layout RGBLuminanceSource
        // takes, then binarizes them for the QR reader.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val text = QRCodeReader().decode(
            BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        ).text
        // Anything before the first brace is dropped so that only the JSON object is parsed. It
        // must carry the SSID, the key and newPhoneType 1.
        val json = JSONObject(text.substring(text.indexOf('{')))
        assertEquals(SSID, json.getString("ssid"))
        assertEquals(KEY, json.getString("key"))
        assertEquals(1, json.getInt("newPhoneType"))
    }

    /** A phone that can run a 5 GHz hotspot offers it to an iPhone on 5 GHz. */
    @Test
    fun iPhoneGetsA5GHzHotspotWhereThePhoneHasOne() {
        val wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java)
        // With 5 GHz support on and old phone type 0, the helper must report a 5 GHz band once the
        // main looper has run the hotspot start.
        shadowOf(wifi).setIs5GHzBandSupported(true)
        openPage(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(WifiAp.getInstance().is5GBand())
    }
}
