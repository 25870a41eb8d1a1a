package brhelper

import com.oplus.backuprestore.compat.brplugin.INoteAppCompat

/**
 * Rules about the note app shared by the note compat implementations.
 */
object NoteAppHelper {

    /**
     * True for the note app whose data the legacy note plugin backs up: the package the compat
     * names as its note app.
     */
    @JvmStatic
    fun isLegacyNotePackage(compat: INoteAppCompat, packageName: String?): Boolean =
        packageName != null && packageName == compat.getNoteAppName()
}
