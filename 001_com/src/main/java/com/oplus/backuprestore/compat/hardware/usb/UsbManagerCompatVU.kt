/*
 * Implements the USB calls through the wrapper UsbManager class, imported as UsbManagerExt.
 * setCurrentFunctions2 wraps the app's system UsbManager, fetched lazily and cached, in a fresh
 * wrapper on each call, while grantPermission2 uses a static wrapper method and never touches that
 * cached manager. Both methods catch every Throwable and only log its message.
 */
package com.oplus.backuprestore.compat.hardware.usb

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import androidx.annotation.RequiresApi
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.wrapper.hardware.usb.UsbManager as UsbManagerExt

class UsbManagerCompatVU : IUsbManagerCompat {

    companion object {
        private const val LOG_TAG = "UsbManagerCompatVU"

        /**
         * Uses SdkCompatO2OSApplication.appContext, so it must be set before the first
         * setCurrentFunctions2 with a supported code; the cast throws if the service is null.
         */
        private fun fetchUsbManager(): UsbManager {
            return SdkCompatO2OSApplication.appContext
                .getSystemService(Context.USB_SERVICE) as UsbManager
        }
    }

    /**
     * Kept as a Lazy object so the fetch runs on first use; if it throws, Kotlin's lazy does not
     * cache the failure and the next access retries.
     */
    private val usbManagerLazy: Lazy<UsbManager> = lazy { fetchUsbManager() }

    private val usbManager: UsbManager by usbManagerLazy

    override fun setCurrentFunctions2(function: Int) {
        kotlin.runCatching {
            when (function) {
                UsbManagerCompat.FUNCTION_NONE -> {
                    // The lazy fetch happens here inside runCatching, so a failed fetch is logged
                    // like any other error rather than thrown.
                    com.oplus.wrapper.hardware.usb.UsbManager(usbManager).setCurrentFunctions(UsbManagerExt.FUNCTION_NONE)
                }
                UsbManagerCompat.FUNCTION_MTP -> {
                    com.oplus.wrapper.hardware.usb.UsbManager(usbManager).setCurrentFunctions(UsbManagerExt.FUNCTION_MTP)
                }
                UsbManagerCompat.FUNCTION_PTP -> {
                    com.oplus.wrapper.hardware.usb.UsbManager(usbManager).setCurrentFunctions(UsbManagerExt.FUNCTION_PTP)
                }
                UsbManagerCompat.FUNCTION_RNDIS -> {
                    com.oplus.wrapper.hardware.usb.UsbManager(usbManager).setCurrentFunctions(UsbManagerExt.FUNCTION_RNDIS)
                }
                UsbManagerCompat.FUNCTION_MIDI -> {
                    com.oplus.wrapper.hardware.usb.UsbManager(usbManager).setCurrentFunctions(UsbManagerExt.FUNCTION_MIDI)
                }
                UsbManagerCompat.FUNCTION_ACCESSORY -> {
                    com.oplus.wrapper.hardware.usb.UsbManager(usbManager).setCurrentFunctions(UsbManagerExt.FUNCTION_ACCESSORY)
                }
                UsbManagerCompat.FUNCTION_AUDIO_SOURCE -> {
                    com.oplus.wrapper.hardware.usb.UsbManager(usbManager).setCurrentFunctions(UsbManagerExt.FUNCTION_AUDIO_SOURCE)
                }
                UsbManagerCompat.FUNCTION_ADB -> {
                    com.oplus.wrapper.hardware.usb.UsbManager(usbManager).setCurrentFunctions(UsbManagerExt.FUNCTION_ADB)
                }
                UsbManagerCompat.FUNCTION_NCM -> {
                    com.oplus.wrapper.hardware.usb.UsbManager(usbManager).setCurrentFunctions(UsbManagerExt.FUNCTION_NCM)
                }
                else -> {
                    // Unsupported codes return before usbManager is read, so they never trigger
                    // the fetch.
                    LogUtils.w(LOG_TAG, "setCurrentFunctions, not support function:$function")
                }
            }

        }.onFailure {
            LogUtils.w(LOG_TAG, "setCurrentFunctions exception:${it.message}")
        }
    }

    /**
     * Annotated for API 28 and up; the static call needs no manager instance.
     */
    @RequiresApi(28)
    override fun grantPermission2(usbDevice: UsbDevice, packageName: String) {
        runCatching {
            UsbManagerExt.grantPermission(usbDevice, packageName)
        }.onFailure {
            LogUtils.w(LOG_TAG, "grantPermission exception:${it.message}")
        }
    }
}
