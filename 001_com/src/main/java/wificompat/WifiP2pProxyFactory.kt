package wificompat

import android.os.Build
import com.oplus.backuprestore.compat.net.wifi.IWifiP2pManagerCompat
import com.oplus.backuprestore.compat.net.wifi.WifiP2pManagerCompatVL
import com.oplus.backuprestore.compat.net.wifi.WifiP2pManagerCompatVS
import com.oplus.backuprestore.compat.net.wifi.WifiP2pManagerCompatVT
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * Picks the Wi-Fi Direct implementation: the vendor SDK's from Android S on the vendor OS, else the
 * platform's.
 */
object WifiP2pProxyFactory {

    @JvmStatic
    fun create(): IWifiP2pManagerCompat = when {
        // Off the vendor OS, the platform implementation is used at every Android level.
        !OSVersionCompat.getInstance().isOsVersion11_3() -> WifiP2pManagerCompatVL()
        // Newest level first. Checking S first would also catch Tiramisu and later devices.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> WifiP2pManagerCompatVT()
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> WifiP2pManagerCompatVS()
        else -> WifiP2pManagerCompatVL()
    }
}
