/*
 * Lists storage volumes by reflectively calling the two-int getVolumeList(userId, flag) overload
 * on the StorageManager inherited from StorageManagerOSCompatVL. As in the base class, a null or
 * wrongly typed result gives an empty array, and exceptions become
 * LocalUnSupportedApiVersionException.
 */
package com.oplus.backuprestore.compat.os.storage

import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils

internal class StorageManagerOSCompatVM : StorageManagerOSCompatVL() {

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getVolumes(userId: Int, flag: Int): Array<StorageVolume?> {
        var storageVolumes: Array<StorageVolume?>
        try {
            val obj = ReflectionUtils.invokeMethod(
                obj = getDelegate(),
                clz = StorageManager::class.java,
                methodName = "getVolumeList",
                types = arrayOf(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType),
                values = arrayOf(userId, flag)
            )

            storageVolumes = obj as? Array<StorageVolume?> ?: emptyArray()
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }

        return storageVolumes
    }

}
