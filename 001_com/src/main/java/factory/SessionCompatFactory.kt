/*
 * Chooses the install-session writer. Systems where isOsVersion11_3 is false get the VL writer;
 * 11.3 systems get VT from Android 13 (TIRAMISU, SDK 33) on, and V113 below that.
 */
package factory

import android.os.Build
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.sessionwrite.ISessionWriteManagerCompat
import com.oplus.backuprestore.compat.sessionwrite.SessionWriteManagerCompatV113
import com.oplus.backuprestore.compat.sessionwrite.SessionWriteManagerCompatVL
import com.oplus.backuprestore.compat.sessionwrite.SessionWriteManagerCompatVT

/**
 * Picks the install-session writer for the running system.
 */
object SessionCompatFactory {

    @JvmStatic
    fun create(): ISessionWriteManagerCompat = when {
        // This is checked first, so a system that is not 11.3 gets VL whatever its SDK level, for
        // example SDK 34.
        !OSVersionCompat.getInstance().isOsVersion11_3() -> SessionWriteManagerCompatVL()
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> SessionWriteManagerCompatVT()
        else -> SessionWriteManagerCompatV113()
    }
}
