package com.oplus.phoneclone.romupdate

import android.content.Context
import com.oplus.phoneclone.utils.CodeBookConfig

/**
 * Phone clone features that the vendor's ROM update service turns on per device. That service
 * cannot be reached here, so the features it enables stay off.
 */
object PhoneCloneFeatureConfig {

    /**
     * Whether the new phone checks if it is indoors or outdoors (which needs the location
     * permission) before opening its hotspot.
     */
    @JvmStatic
    fun shouldEnableNewPhoneIndoorDetect(): Boolean = false

    /** Whether this device's ROM supports the transfer of the rest (always-on display) settings. */
    @JvmStatic
    fun getSupportRest(context: Context): Boolean = false

    /** Whether the code book's lock may be set on its own when apps are installed. */
    @JvmStatic
    fun isSupportCodeBookAutoSetLock(context: Context): Boolean = false

    /** The code book's config: no password-free install. */
    @JvmStatic
    fun getCodeBookConfig(context: Context): CodeBookConfig = CodeBookConfig(false, Int.MAX_VALUE)
}
