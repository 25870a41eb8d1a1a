package multiappcompat

import android.os.Build
import com.oplus.backuprestore.compat.multiapp.IMultiAppManagerCompat
import com.oplus.backuprestore.compat.multiapp.MultiAppManagerCompatV113
import com.oplus.backuprestore.compat.multiapp.MultiAppManagerCompatV161
import com.oplus.backuprestore.compat.multiapp.MultiAppManagerCompatVL
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * Picks the cloned-app implementation: the vendor OS's multi-app manager (its full interface from
 * OS 16 on), else the platform's clone profile.
 */
object MultiAppCompatFactory {

    /** Android level of the vendor OS 16 releases (Android 16). */
    private const val SDK_OS_16 = 36

    @JvmStatic
    fun create(): IMultiAppManagerCompat = when {
        // The vendor check comes first, so a system without it takes the platform clone profile
        // even on Android 16.
        !OSVersionCompat.getInstance().isOsVersion11_3() -> MultiAppManagerCompatVL()
        // Level 36 and above; vendor systems below it take V113.
        Build.VERSION.SDK_INT >= SDK_OS_16 -> MultiAppManagerCompatV161()
        else -> MultiAppManagerCompatV113()
    }
}
