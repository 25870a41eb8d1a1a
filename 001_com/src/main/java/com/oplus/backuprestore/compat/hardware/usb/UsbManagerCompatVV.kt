/*
 * Implements the USB calls through OplusUsbManager, taking function constants from the wrapper
 * UsbManager class. Every call fetches the singleton with getInstance() afresh instead of keeping
 * a field, and both methods catch any Throwable, so a failure such as a method missing at runtime
 * ends as a warning log with no result for the caller.
 */
package com.oplus.backuprestore.compat.hardware.usb

import android.hardware.usb.UsbDevice
import androidx.annotation.RequiresApi
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.hardware.usb.OplusUsbManager
import com.oplus.wrapper.hardware.usb.UsbManager

class UsbManagerCompatVV : IUsbManagerCompat {

    companion object {
        private const val LOG_TAG = "UsbManagerCompatVV"
    }

    override fun setCurrentFunctions2(function: Int) {

        kotlin.runCatching {
            // Same code-to-constant mapping as the other variants; e.g. FUNCTION_NCM, value 8,
            // selects UsbManager.FUNCTION_NCM.
            when (function) {
                UsbManagerCompat.FUNCTION_NONE -> {
                    OplusUsbManager.getInstance().setCurrentFunctions(UsbManager.FUNCTION_NONE)
                }
                UsbManagerCompat.FUNCTION_MTP -> {
                    OplusUsbManager.getInstance().setCurrentFunctions(UsbManager.FUNCTION_MTP)
                }
                UsbManagerCompat.FUNCTION_PTP -> {
                    OplusUsbManager.getInstance().setCurrentFunctions(UsbManager.FUNCTION_PTP)
                }
                UsbManagerCompat.FUNCTION_RNDIS -> {
                    OplusUsbManager.getInstance().setCurrentFunctions(UsbManager.FUNCTION_RNDIS)
                }
                UsbManagerCompat.FUNCTION_MIDI -> {
                    OplusUsbManager.getInstance().setCurrentFunctions(UsbManager.FUNCTION_MIDI)
                }
                UsbManagerCompat.FUNCTION_ACCESSORY -> {
                    OplusUsbManager.getInstance().setCurrentFunctions(UsbManager.FUNCTION_ACCESSORY)
                }
                UsbManagerCompat.FUNCTION_AUDIO_SOURCE -> {
                    OplusUsbManager.getInstance().setCurrentFunctions(UsbManager.FUNCTION_AUDIO_SOURCE)
                }
                UsbManagerCompat.FUNCTION_ADB -> {
                    OplusUsbManager.getInstance().setCurrentFunctions(UsbManager.FUNCTION_ADB)
                }
                UsbManagerCompat.FUNCTION_NCM -> {
                    OplusUsbManager.getInstance().setCurrentFunctions(UsbManager.FUNCTION_NCM)
                }
                else -> {
                    // Any code outside 0 to 8 leaves the USB function unchanged.
                    LogUtils.w(LOG_TAG, "setCurrentFunctions, not support function:$function")
                }
            }

        }.onFailure {
            // Only the message is logged, and a null message prints as exception:null.
            LogUtils.w(LOG_TAG, "setCurrentFunctions exception:${it.message}")
        }
    }

    @RequiresApi(28)
    override fun grantPermission2(usbDevice: UsbDevice, packageName: String) {
        runCatching {
            // getInstance() is called inside runCatching, so a failure to obtain the singleton is
            // also caught.
            OplusUsbManager.getInstance().grantPermission(usbDevice, packageName)
        }.onFailure {
            LogUtils.w(LOG_TAG, "grantPermission exception:${it.message}")
        }
    }
}
