/*
 * Singleton that delegates USB calls to a UsbManagerCompatProxy created reflectively on first read
 * of instance, and defines the function codes callers pass in.
 */
package com.oplus.backuprestore.compat.hardware.usb

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class UsbManagerCompat(private val proxy: IUsbManagerCompat) : IUsbManagerCompat by proxy {
    companion object {
        /**
         * Portable codes 0 to 8; each implementation maps them to its own backend constant, and
         * the V113, VU and VV ones log and ignore any other value.
         */
        const val FUNCTION_NONE = 0
        const val FUNCTION_MTP = 1
        const val FUNCTION_PTP = 2
        const val FUNCTION_RNDIS = 3
        const val FUNCTION_MIDI = 4
        const val FUNCTION_ACCESSORY = 5
        const val FUNCTION_AUDIO_SOURCE = 6
        const val FUNCTION_ADB = 7
        const val FUNCTION_NCM = 8

        @JvmStatic
        val instance: UsbManagerCompat
            get() = InstanceHolder.sInstance
    }

    private object InstanceHolder {
        val proxy =
            ReflectClassNameInstance.newInstance(
                "com.oplus.backuprestore.compat.hardware.usb.UsbManagerCompatProxy"
            ) as IUsbManagerCompat
        val sInstance =
            UsbManagerCompat(proxy)
    }
}
