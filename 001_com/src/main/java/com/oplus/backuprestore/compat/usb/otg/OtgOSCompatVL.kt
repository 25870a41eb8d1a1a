/*
 * No-op delegate used when isOsVersion11_3 is false: setters ignore the call and getters always
 * return null.
 */
package com.oplus.backuprestore.compat.usb.otg

class OtgOSCompatVL : OtgOSCompat() {
    override fun setOtgSwitch(enable: Boolean) {
    }

    override fun getOtgSwitch(): String? {
        return null
    }

    override fun setChargeSwitch(enable: Boolean) {
    }

    override fun getChargeSwitch(): String? {
        return null
    }
}
