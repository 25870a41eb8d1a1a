package com.oplus.foundation.utils

/**
 * The two phones' connect infos of the current phone clone session; null when no phone is paired
 * (local backup and restore).
 */
object AccountUtils {

    /** This phone's info, as sent to the paired phone. */
    @JvmStatic
    @Volatile
    var localVersion: ConnectInfo? = null

    /** The paired phone's info. */
    @JvmStatic
    @Volatile
    var remoteVersion: ConnectInfo? = null
}
