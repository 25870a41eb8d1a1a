/*
 * Builds a new compat object on each call by checking the running system from newest to oldest, so
 * the first check that matches picks the implementation.
 */
package telephony

import android.os.Build
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.telephony.ITelephonyManagerCompat
import com.oplus.backuprestore.compat.telephony.TelephonyManagerCompatV113
import com.oplus.backuprestore.compat.telephony.TelephonyManagerCompatVL
import com.oplus.backuprestore.compat.telephony.TelephonyManagerCompatVO
import com.oplus.backuprestore.compat.telephony.TelephonyManagerCompatVU

/**
 * Picks the mobile data implementation for the running system.
 */
object TelephonyManagerFactory {

    @JvmStatic
    fun createCompat(): ITelephonyManagerCompat {
        val osVersion = OSVersionCompat.getInstance()
        // The order matters: a system that passes the U-or-later check never reaches the 11.3
        // check. An API 26 system that matches neither gets VO, and anything below O gets VL.
        return when {
            osVersion.isOsVersionUOrLater() -> TelephonyManagerCompatVU()
            osVersion.isOsVersion11_3() -> TelephonyManagerCompatV113()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> TelephonyManagerCompatVO()
            else -> TelephonyManagerCompatVL()
        }
    }
}
