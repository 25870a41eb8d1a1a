/*
 * Checks the Wi-Fi and network wrappers against Robolectric's shadowed WifiManager and
 * ConnectivityManager. A hotspot configuration is built from SSID, password and band, stored
 * through the wrapper and read back as a handle, and the legacy WifiConfiguration path is checked
 * on plain Android. The connectivity check and the Wi-Fi switch are checked against the shadows'
 * state, and each test starts after the compat application's start-up.
 */
package com.oplus.backuprestore.compat.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import androidx.test.core.app.ApplicationProvider
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompat
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompatV113
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompatVR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import wificompat.CallRecordXmlWriter
import wificompat.WifiProxyFactory

@RunWith(RobolectricTestRunner::class)
class WifiCompatTest {

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun setUp() {
        SdkCompatO2OSApplication().onCreate(app)
    }

    @Test
    fun hotspotSettingsAreBuiltStoredAndReadBack() {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // A different platform soft AP configuration is stored first, so the values read back
        // later show that enableNetwork replaced it.
        wifi.setSoftApConfiguration(SoftApConfiguration.Builder().setSsid("AndroidAP").build())
        val compat = WifiManagerCompatV113()
        // Band 1 in the request becomes BAND_5GHZ in the built configuration, which also carries
        // WPA2-PSK security.
        val created = compat.createSoftAp(null, CallRecordXmlWriter("Clone-1234", "secret-pass", band = 1), 0)
            as SoftApConfiguration
        assertEquals(SoftApConfiguration.BAND_5GHZ, created.band)
        assertEquals(SoftApConfiguration.SECURITY_TYPE_WPA2_PSK, created.securityType)
        assertTrue(compat.enableNetwork(created))

        // getApConfig reads the stored configuration, and getNetwork turns it into a handle with
        // the same SSID, password and band 1.
        val saved = compat.getNetwork(compat.getApConfig())!!
        assertEquals("Clone-1234", saved.ssid)
        assertEquals("secret-pass", saved.password)
        assertEquals(1, saved.band)
        assertEquals(SoftApConfiguration.SECURITY_TYPE_WPA2_PSK, saved.security)
    }

    @Test
    fun plainAndroidReadsTheLegacyHotspotConfiguration() {
        // On plain Android the default proxy is the implementation based on the legacy
        // WifiConfiguration.
        assertTrue(WifiProxyFactory.createDefault() is WifiManagerCompatVR)
        val compat = WifiManagerCompat.getInstance()
        assertTrue(compat.enableNetwork(WifiConfiguration().apply {
            SSID = "OldPhone"
            preSharedKey = "12345678"
            allowedKeyManagement.set(4)
        }))
        // The legacy configuration read back keeps its SSID, and the handle reports security value
        // 2 for the key-management bit set above.
        val handle = compat.getNetwork(compat.getApConfig())!!
        assertEquals("OldPhone", handle.ssid)
        assertEquals(2, handle.security)
    }

    @Test
    fun networkStateAndWifiSwitchFollowTheSystem() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network info the wrapper reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertFalse(ConnectivityManagerCompat.getInstance().isNetworkConnected())

        // The wrapper's switch reaches the shadowed WifiManager.
        WifiManagerCompatV113().setWifiEnabled(false)
        assertFalse((app.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled)
    }
}
