package com.oplus.phoneclone.romupdate

/**
 * Lists and switches that the vendor's ROM update service sends per device. That service cannot
 * be reached here, so its switches stay off.
 */
object RomUpdateListManager {

    /**
     * Whether the 5 GHz 160 MHz hotspot (and with it the indoor/outdoor check) is switched on.
     */
    @JvmStatic
    fun isRusEnable5G160M(): Boolean = false
}
