package com.oplus.backuprestore.common.utils

import com.ixlalor.backuprestore.BackupRestoreApplication

/**
 * States of the phone that keep the app from opening other pages.
 */
object DeviceStateUtils {

    /** True while the phone is still in its setup wizard: no help or web pages open then. */
    @JvmStatic
    fun isBlocked(): Boolean = ActivityUtils.isInBootGuide(BackupRestoreApplication.getAppContext())
}
