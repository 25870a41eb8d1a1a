package com.oplus.foundation.utils

/**
 * The two phones' connect infos of the current phone clone session; null when no phone is paired
 * (local backup and restore).
 */
object AccountUtils {

    /** This phone's info, as sent to the paired phone. */
    @JvmStatic
    @Volatile
    var localInfo: ConnectInfo? = null

    /** The paired phone's info. */
    @JvmStatic
    @Volatile
    var pairedInfo: ConnectInfo? = null

    /**
     * Whether the application data can go as a group of its own (custom app data): both phones
     * told their infos, so both are this app.
     */
    @JvmStatic
    fun supportCustomAppData(local: ConnectInfo?, paired: ConnectInfo?): Boolean = local != null && paired != null
}
