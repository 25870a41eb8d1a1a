package brand

import com.ixlalor.backup.sdk.v2.host.BRPluginSource
import com.ixlalor.backuprestore.BackupRestoreApplication

/**
 * Which plugins this app serves on the running system.
 */
object BrandCompatFactory {
    private const val OS_SUPPORT = 1

    /** Whether a backup or restore plugin service with the unique id runs here. */
    @JvmStatic
    fun isSupported(uniqueId: Int): Boolean {
        val context = BackupRestoreApplication.getAppContext()
        // Both plugin types 0 and 1 are searched. A match in either counts, compared by the id's
        // decimal string.
        return (0..1).any { type ->
            BRPluginSource.getBRPluginServiceInfosCompat(context, type, OS_SUPPORT).any { it.uniqueID == uniqueId.toString() }
        }
    }
}
