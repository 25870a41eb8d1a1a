/*
 * Forwards each OTG and charge switch call to a delegate chosen once by OS version. When
 * isOsVersion11_3 holds, the delegate is property-backed; otherwise its calls do nothing.
 */
package com.oplus.backuprestore.compat.usb.otg

import com.oplus.backuprestore.compat.os.OSVersionCompat

open class OtgOSCompat : OtgCompat() {
    @Volatile
    private var impl: OtgOSCompat? = null

    /**
     * Builds the delegate on first use and keeps it in impl, so the version check is not repeated
     * after that.
     */
    private fun resolveImpl(): OtgOSCompat? {
        if (impl == null) {
            impl = if (OSVersionCompat.getInstance().isOsVersion11_3()) {
                OtgOSCompatV113()
            } else {
                OtgOSCompatVL()
            }
        }
        return impl
    }

    override fun setOtgSwitch(enable: Boolean) {
        resolveImpl()?.setOtgSwitch(enable)
    }

    override fun getOtgSwitch(): String? {
        return resolveImpl()?.getOtgSwitch()
    }

    override fun setChargeSwitch(enable: Boolean) {
        resolveImpl()?.setChargeSwitch(enable)
    }

    override fun getChargeSwitch(): String? {
        return resolveImpl()?.getChargeSwitch()
    }
}
