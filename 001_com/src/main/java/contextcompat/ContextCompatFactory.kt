/*
 * Picks one IContextCompat by OS version on the first read of instance and keeps it for the
 * process. The checks run in order, so a system passing both isOsVersionUOrLater and
 * isOsVersion11_3 gets ContextCompatVU.
 */
package contextcompat

import com.oplus.backuprestore.compat.content.ContextCompatV113
import com.oplus.backuprestore.compat.content.ContextCompatVL
import com.oplus.backuprestore.compat.content.ContextCompatVU
import com.oplus.backuprestore.compat.content.IContextCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * The context implementation for the running OS version, created on first use.
 */
object ContextCompatFactory {

    @JvmStatic
    val instance: IContextCompat by lazy {
        val osVersion = OSVersionCompat.getInstance()
        when {
            osVersion.isOsVersionUOrLater() -> ContextCompatVU()
            osVersion.isOsVersion11_3() -> ContextCompatV113()
            else -> ContextCompatVL()
        }
    }
}
