/*
 * Lists storage volumes by reflectively calling the no-argument getVolumeList() on the system
 * StorageManager, so userId and flag do not change the result. It also serves as the base of
 * StorageManagerOSCompatVM, which reaches the same manager through getDelegate(). A null or
 * non-array result gives an empty array, and an exception becomes
 * LocalUnSupportedApiVersionException.
 */
package com.oplus.backuprestore.compat.os.storage

import android.content.Context
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils
import com.oplus.backuprestore.compat.OSO2OSApplication

internal open class StorageManagerOSCompatVL : StorageManagerOSCompat() {

    private val mStorageManager: StorageManager

    init {
        mStorageManager = OSO2OSApplication.get().getSystemService(Context.STORAGE_SERVICE) as StorageManager
    }

    /**
     * This is not an override: the parent's getDelegate() is private. This separate method hands
     * subclasses the platform StorageManager.
     */
    protected fun getDelegate(): StorageManager {
        return mStorageManager
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getVolumes(userId: Int, flag: Int): Array<StorageVolume?> {
        var storageVolumes: Array<StorageVolume?>
        try {
            val obj = ReflectionUtils.invokeMethod(
                obj = mStorageManager,
                className = "android.os.storage.StorageManager",
                methodName = "getVolumeList"
            )

            storageVolumes = obj as? Array<StorageVolume?> ?: emptyArray()
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }

        return storageVolumes
    }
}
