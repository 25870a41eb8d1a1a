package factory

import android.os.Build
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompatV113
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompatVB
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompatVO
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompatVU
import com.oplus.backuprestore.compat.net.IConnectivityManagerCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * Picks the network and tethering implementation for the running system.
 */
object ConnectivityCompatFactory {

    /** Android 16, the first release whose tethering goes only through TetheringManager. */
    private const val BAKLAVA = 36

    @JvmStatic
    fun create(): IConnectivityManagerCompat = when {
        // The SDK check comes first, so API 36 and later always gets VB, whatever the vendor OS
        // version.
        Build.VERSION.SDK_INT >= BAKLAVA -> ConnectivityManagerCompatVB()
        !OSVersionCompat.getInstance().isOsVersion11_3() -> ConnectivityManagerCompatVO()
        // Reached only when isOsVersion11_3 holds, so VU needs both that and isOsVersionUOrLater.
        OSVersionCompat.getInstance().isOsVersionUOrLater() -> ConnectivityManagerCompatVU()
        else -> ConnectivityManagerCompatV113()
    }
}
