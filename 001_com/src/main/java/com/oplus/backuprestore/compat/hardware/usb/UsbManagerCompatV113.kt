/*
 * Implements the USB calls on the native compat class, imported here as UsbManagerLegacy, for API
 * 30 builds. Each method translates its input, calls a static legacy method, and turns failures
 * into a warning log, so callers get neither a result nor an exception.
 */
package com.oplus.backuprestore.compat.hardware.usb

import android.annotation.TargetApi
import android.hardware.usb.UsbDevice
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.compat.hardware.usb.UsbManagerNative as UsbManagerLegacy

@TargetApi(30)
class UsbManagerCompatV113 : IUsbManagerCompat {

    companion object {
        private const val LOG_TAG = "UsbManagerCompatV113"
    }

    override fun setCurrentFunctions2(function: Int) {
        try {
            // Maps each portable code to the legacy constant of the same name, e.g.
            // UsbManagerCompat.FUNCTION_MTP, value 1, selects UsbManagerLegacy.FUNCTION_MTP; the
            // raw int is never passed through.
            when (function) {
                UsbManagerCompat.FUNCTION_NONE -> {
                    UsbManagerLegacy.setCurrentFunctions(UsbManagerLegacy.FUNCTION_NONE)
                }
                UsbManagerCompat.FUNCTION_MTP -> {
                    UsbManagerLegacy.setCurrentFunctions(UsbManagerLegacy.FUNCTION_MTP)
                }
                UsbManagerCompat.FUNCTION_PTP -> {
                    UsbManagerLegacy.setCurrentFunctions(UsbManagerLegacy.FUNCTION_PTP)
                }
                UsbManagerCompat.FUNCTION_RNDIS -> {
                    UsbManagerLegacy.setCurrentFunctions(UsbManagerLegacy.FUNCTION_RNDIS)
                }
                UsbManagerCompat.FUNCTION_MIDI -> {
                    UsbManagerLegacy.setCurrentFunctions(UsbManagerLegacy.FUNCTION_MIDI)
                }
                UsbManagerCompat.FUNCTION_ACCESSORY -> {
                    UsbManagerLegacy.setCurrentFunctions(UsbManagerLegacy.FUNCTION_ACCESSORY)
                }
                UsbManagerCompat.FUNCTION_AUDIO_SOURCE -> {
                    UsbManagerLegacy.setCurrentFunctions(UsbManagerLegacy.FUNCTION_AUDIO_SOURCE)
                }
                UsbManagerCompat.FUNCTION_ADB -> {
                    UsbManagerLegacy.setCurrentFunctions(UsbManagerLegacy.FUNCTION_ADB)
                }
                UsbManagerCompat.FUNCTION_NCM -> {
                    UsbManagerLegacy.setCurrentFunctions(UsbManagerLegacy.FUNCTION_NCM)
                }
                else -> {
                    // Codes outside 0 to 8 change nothing and only log.
                    LogUtils.w(LOG_TAG, "setCurrentFunctions, not support function:$function")
                }
            }
        } catch (e:Exception) {
            // Only Exception is caught, so an Error such as a missing class still reaches the
            // caller.
            LogUtils.w(LOG_TAG, "setCurrentFunctions exception:$e")
        }
    }

    override fun grantPermission2(usbDevice: UsbDevice, packageName: String) {
        try {
            // Static call; no UsbManager instance is needed.
            UsbManagerLegacy.grantPermission(usbDevice, packageName)
        } catch (e:Exception) {
            LogUtils.w(LOG_TAG, "grantPermission exception:$e")
        }
    }
}
