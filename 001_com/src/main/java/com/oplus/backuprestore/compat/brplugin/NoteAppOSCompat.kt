/*
 * Declares note-app support and recognises the note app by comparing package names with a string
 * resource. Every other query returns a fixed false or null, so no note app is treated as
 * filtered, allowed, disabled, hidden, locked or backed up, and no info, name, details or label is
 * provided.
 */
package com.oplus.backuprestore.compat.brplugin

import android.content.pm.ApplicationInfo
import com.ixlalor.backuprestore.BrandOnePlusApplication
import com.ixlalor.plugins.R

class NoteAppOSCompat : NoteAppCompat() {

    companion object {
        private const val TAG = "NoteAppOSCompat"
    }

    override fun isNoteAppSupported(): Boolean {
        return true
    }

    override fun isNotePackage(pkgName: String?): Boolean {
        // The resource is read again on every call. A null pkgName never matches, because
        // getString returns a non-null string.
        val noteAppName = BrandOnePlusApplication.get().getString(R.string.clr_note_pkg)
        return noteAppName == pkgName
    }

    override fun isNoteAppFiltered(pkgName: String?, userId: Int): Boolean {
        return false
    }

    override fun isNoteAppAllowed(result: Boolean, pkgName: String?, userId: Int): Boolean {
        return false
    }

    override fun isNoteAppDisabled(): Boolean {
        return false
    }

    override fun isNoteAppHidden(): Boolean {
        return false
    }

    override fun isNoteAppLocked(): Boolean {
        return false
    }

    override fun isNoteAppBackup(pkgName: String?): Boolean {
        return false
    }

    override fun getNoteAppInfo(): ApplicationInfo? {
        return null
    }

    override fun getNoteAppName(pkgName: String?): String? {
        return null
    }

    override fun getNoteAppDetails(): ApplicationInfo? {
        return null
    }

    override fun getNoteAppLabel(): String? {
        return null
    }
}
