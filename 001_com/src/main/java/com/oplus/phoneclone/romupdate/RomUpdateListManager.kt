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

    /**
     * Where another phone downloads this app; the list service is not reachable, so it is the
     * app's own store address.
     */
    /** Folder names under the chat app's media folders that get a .nomedia file; none is sent. */
    @JvmStatic
    fun getWxNeedCreateNomediaSet(): HashSet<String> = HashSet()

    /** Apps to stop so that a transfer has the phone's resources; none is sent. */
    @JvmStatic
    fun getForceStopBlacklist(): List<String> = emptyList()

    @JvmStatic
    fun getPhoneCloneDownloadAddressSync(context: android.content.Context): String =
        com.oplus.backuprestore.common.extension.DeviceInfoUtils.getDownloadUrl(context)
}
