package com.oplus.backuprestore.compat.os

import android.os.Build
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * The vendor OS release the app runs on, which decides the compat implementation each facade
 * picks. The version code and name come from the subclass loaded by name, which reads the OS
 * build; on a system without the vendor OS the code is 0 and every OS check is false.
 */
abstract class OSVersionCompat {

    companion object {
        /** Version code of OS 11.3, the first release with the vendor SDK's *Native classes. */
        const val OS_11_3 = 22

        /** Version code of OS 12.0. */
        const val OS_12_0 = 23

        @JvmStatic
        fun getInstance(): OSVersionCompat = Holder.instance

        /**
         * Created by class name on the first getInstance; the holder makes that happen once.
         */
        private object Holder {
            val instance: OSVersionCompat =
                ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.utils.OSVersionOSCompat")
        }
    }

    /**
     * 0 without the vendor OS; compared against OS_11_3 and OS_12_0.
     */
    abstract fun getOsVersionCode(): Int

    abstract fun getOsVersionName(): String

    /** OS 11.3 or later. */
    abstract fun isOsVersion11_3(): Boolean

    /** A release after OS 11.3. */
    abstract fun isOsVersionHigher(): Boolean

    /**
     * Code 0 means no vendor OS, and any positive code counts as the vendor OS.
     */
    fun isOplusOs(): Boolean = getOsVersionCode() > 0

    /**
     * For example, code 22 (OS 11.3) gives false, and 23 or more gives true.
     */
    fun isOs12OrLater(): Boolean = isOplusOs() && getOsVersionCode() >= OS_12_0

    /** The vendor OS on Android U or later, where the com.oplus.wrapper SDK serves. */
    fun isOsVersionUOrLater(): Boolean =
        isOsVersion11_3() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE

    /** The vendor OS on Android V or later. */
    fun isOsVersionV(): Boolean =
        isOsVersion11_3() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM

    /** Releases whose settings hold the changeover status and the Wi-Fi auto-switch mode. */
    fun isSupportedOsVersion(): Boolean = isOsVersion11_3()

    /** Releases that guard the app's components with the component-safe permission. */
    fun isComponentSafeSupported(): Boolean = isOsVersion11_3()

    /** Releases that enable and disable apps through the system, not the remote app service. */
    fun isRemoteAppServiceSkipped(): Boolean = isOsVersion11_3()

    /** Releases with several system users (the multi-user manager of the U SDK). */
    fun isMultiSystemUserOsVersion(): Boolean = isOsVersionUOrLater()
}
