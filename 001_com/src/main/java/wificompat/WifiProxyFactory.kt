/*
 * Builds a new Wi-Fi manager implementation on each createDefault call; the vendor OS check picks
 * one of two ladders of API-level tests, each ordered from the newest level down, so the first
 * match is the highest level the device reaches.
 */
package wificompat

import android.os.Build
import com.oplus.backuprestore.compat.net.wifi.IWifiManagerCompat
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompatV113
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompatVL
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompatVO
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompatVP
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompatVQ
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompatVR
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompatVT
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompatVU
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * Picks the Wi-Fi and hotspot implementation: on the vendor OS by its SDK generation, elsewhere by
 * the Android level.
 */
object WifiProxyFactory {

    @JvmStatic
    fun createDefault(): IWifiManagerCompat {
        val sdk = Build.VERSION.SDK_INT
        return if (OSVersionCompat.getInstance().isOsVersion11_3()) {
            when {
                sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> WifiManagerCompatVU()
                // Below Tiramisu every vendor OS device gets V113, whatever its API level.
                sdk >= Build.VERSION_CODES.TIRAMISU -> WifiManagerCompatVT()
                else -> WifiManagerCompatV113()
            }
        } else {
            when {
                sdk >= Build.VERSION_CODES.R -> WifiManagerCompatVR()
                sdk >= Build.VERSION_CODES.Q -> WifiManagerCompatVQ()
                sdk >= Build.VERSION_CODES.P -> WifiManagerCompatVP()
                // For example, API 27 fails the R, Q and P tests and stops here at O; any level
                // below O gets VL.
                sdk >= Build.VERSION_CODES.O -> WifiManagerCompatVO()
                else -> WifiManagerCompatVL()
            }
        }
    }
}
