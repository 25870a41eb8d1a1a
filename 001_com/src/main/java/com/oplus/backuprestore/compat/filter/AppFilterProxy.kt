/*
 * Decides whether an app is left out of backup, restore or clone. shouldFilter runs name checks
 * first, then a PackageManager lookup, then a note-app check that applies only outside phone
 * clone, then the exclusion hook; the first check that matches returns true.
 */
package com.oplus.backuprestore.compat.filter

import android.content.Context
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.OSCompatH2O2Application
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat

class AppFilterProxy : IAppFilter {

    companion object {
        const val LOG_TAG = "AppFilterCompat"

        /**
         * Matched with startsWith, so for example com.cootek.smartinputv5.language.oem.en is
         * blacklisted.
         */
        private val BLACK_PREFIXES = listOf(
            "com.cootek.smartinputv5.language.oem"
        )
    }

    private val context: Context = OSCompatH2O2Application.appContext

    override fun shouldFilter(packageName: String?, backupRestoreTag: String): Boolean {
        // Null names pass through unfiltered rather than throwing.
        if (packageName == null) {
            return false
        }

        if (isBlacklisted(packageName)) {
            return true
        }

        // Null means the package has no launchable activity or is not installed; such apps are
        // filtered for every tag.
        if (context.packageManager.getLaunchIntentForPackage(packageName) == null) {
            LogUtils.i(LOG_TAG, "no launcher icon:$packageName")
            return true
        }

        if (backupRestoreTag != IAppFilter.PHONE_CLONE_TAG
            && NoteAppCompat.instance.isNotePackageName(packageName)) {
            LogUtils.i(LOG_TAG, "filter special app when not phone clone:$packageName")
            return true
        }

        // Not overridden here, so the interface default of false applies.
        if (isExcludedPkg(packageName)) {
            return true
        }

        return false
    }

    override fun isBlacklisted(packageName: String?): Boolean {
        if (packageName == null) {
            return false
        }

        for (prefix in BLACK_PREFIXES) {
            if (packageName.startsWith(prefix)) {
                LogUtils.i(LOG_TAG, "is black prefix pkg:$packageName")
                return true
            }
        }

        // Any name containing "oneplus" is blacklisted except com.ixlalor.note.
        return packageName.contains("oneplus") && packageName != "com.ixlalor.note"
    }
}
