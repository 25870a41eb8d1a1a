/*
 * Reads and writes two system properties that hold the OTG and charge switch states, storing each
 * Boolean as its string form. Any exception from the property layer is logged and swallowed, so
 * setters give no failure signal and getters return null instead.
 */
package com.oplus.backuprestore.compat.usb.otg

import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.os.SystemPropertiesCompat

class OtgOSCompatV113 : OtgOSCompat() {

    override fun setOtgSwitch(enable: Boolean) {
        Logger.d(TAG, "setOtgSwitchEnable: $enable")
        try {
            // enable.toString() writes "true" or "false", and getOtgSwitch hands back that text as
            // stored rather than parsing it.
            SystemPropertiesCompat.getIns().setProp(BRO_OTG_SWITCH, enable.toString())
        } catch (e: Exception) {
            Logger.error(TAG, "setOtgSwitchEnable ${e.message}")
        }
    }

    override fun getOtgSwitch(): String? {
        try {
            return SystemPropertiesCompat.getIns().getProp(BRO_OTG_SWITCH)
        } catch (e: Exception) {
            Logger.error(TAG, "getOtgSwitchState ${e.message}")
        }
        // Reached only when getProp threw, so null here means the read failed, not that the switch
        // is off.
        return null
    }

    override fun setChargeSwitch(enable: Boolean) {
        try {
            Logger.d(TAG, "setChargeSwitchEnable: $enable")
            SystemPropertiesCompat.getIns().setProp(BRO_CHARGE_SWITCH, enable.toString())
        } catch (e: Exception) {
            Logger.error(TAG, "setChargeSwitchEnable exception: $e")
        }
    }

    override fun getChargeSwitch(): String? {
        try {
            return SystemPropertiesCompat.getIns().getProp(BRO_CHARGE_SWITCH)
        } catch (e: Exception) {
            Logger.error(TAG, "getChargeSwitchState exception: $e")
        }
        return null
    }

    companion object {
        private const val TAG = "OtgOSCompatV113"
        private const val BRO_OTG_SWITCH = "persist.vendor.otg.switch"
        private const val BRO_CHARGE_SWITCH = "vendor.oplus.engineermode.chargeswitch"
    }
}
