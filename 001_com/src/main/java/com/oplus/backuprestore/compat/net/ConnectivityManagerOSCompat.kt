/*
 * Routes tethering and connectivity calls to a delegate chosen once per instance by OS version:
 * the V113 class on 11.3, otherwise the VO class. Each public method forwards to that delegate,
 * and does nothing or returns false if the delegate is absent. The delegates subclass this class
 * but override these methods, so their calls go to the platform instead of delegating again.
 */
package com.oplus.backuprestore.compat.net

import android.os.Handler
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * ConnectivityManager compat
 *
 */
open class ConnectivityManagerOSCompat : ConnectivityManagerCompat() {
    // -------------------------------- variable ----------------------------------
    @Volatile
    private var cachedCompat: ConnectivityManagerOSCompat? = null
    private val compat: ConnectivityManagerOSCompat?
        get() {
            // The first access builds and stores the delegate, and later accesses reuse it, so the
            // version check runs once per instance.
            if (null == cachedCompat) {
                cachedCompat = if (OSVersionCompat.getInstance().isOsVersion11_3()) {
                    ConnectivityManagerOSCompatV113()
                } else {
                    ConnectivityManagerOSCompatVO()
                }
            }
            return cachedCompat
        }

    // ------------------------------ method ------------------------------

    override fun stopTethering(tetheringType: Int) {
        compat?.stopTethering(tetheringType)
    }
    open fun startTethering(tetheringType: Int, showProvisioningUi: Boolean, callback: ApStateCallback?,
                            handler: Handler?) {
        compat?.startTethering(tetheringType, showProvisioningUi, callback, handler)
    }

    override fun startTethering(tetheringType: Int, showProvisioningUi: Boolean, callback: ApStateCallback?) {
        compat?.startTethering(tetheringType, showProvisioningUi, callback)
    }

    override fun isNetworkConnected(): Boolean {
        // With no delegate, the network is reported as not connected.
        return compat?.isNetworkConnected()?:false
    }
}
