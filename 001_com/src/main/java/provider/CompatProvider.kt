/*
 * Chooses one window manager compat implementation on first access, based on the vendor OS version
 * and the Android API level. getInstance then returns that same instance to every caller.
 */
package provider

import android.os.Build
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.view.IWindowManagerCompat
import com.oplus.backuprestore.compat.view.WindowManagerCompatV113
import com.oplus.backuprestore.compat.view.WindowManagerCompatVL
import com.oplus.backuprestore.compat.view.WindowManagerCompatVV

/**
 * The window manager implementation for the running system, created on first use.
 */
object CompatProvider {

    private val compat: IWindowManagerCompat by lazy {
        val osVersion = OSVersionCompat.getInstance()
        when {
            // This branch is checked before the plain 11.3 branch because both test
            // isOsVersion11_3. In the other order, API 35 and above would never get
            // WindowManagerCompatVV.
            osVersion.isOsVersion11_3() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM ->
                WindowManagerCompatVV()
            osVersion.isOsVersion11_3() -> WindowManagerCompatV113()
            else -> WindowManagerCompatVL()
        }
    }

    @JvmStatic
    fun getInstance(): IWindowManagerCompat = compat
}
