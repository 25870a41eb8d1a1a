package volume

import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import com.oplus.backuprestore.compat.os.storage.IStorageManagerCompat

/**
 * Turns the platform's volume list into the compat layer's entries.
 */
object VolumeConversions {

    /**
     * One entry per volume, in the platform's order. An empty array gives an empty list.
     */
    @JvmStatic
    fun convert(
        compat: IStorageManagerCompat,
        storageManager: StorageManager,
        volumes: Array<StorageVolume>
    ): List<CallRecordInfo> = volumes.map { CallRecordInfo(it) }
}
