/*
 * Answers volume queries by forwarding them to one StorageManagerCompatVL subclass, which is
 * chosen once on first use. createDelegate tests isOsVersionUOrLater, then isOsVersion11_3, then
 * DeviceUtils.isAtLeastM, and otherwise uses StorageManagerCompatVL, so the first matching check
 * wins.
 */
package com.oplus.backuprestore.compat.os.storage

import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import volume.CallRecordInfo
import volume.VolumeConversions
import com.oplus.backuprestore.common.utils.DeviceUtils
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.backuprestore.compat.os.OSVersionCompat

internal class StorageManagerCompatProxy : IStorageManagerCompat {

    /**
     * Built on the first queryVolumes call rather than at construction, so creating the proxy does
     * not fetch the StorageManager service.
     */
    private val delegate: StorageManagerCompatVL by lazy {
        createDelegate()
    }

    companion object {
        private fun createDelegate(): StorageManagerCompatVL {
            val compat = OSVersionCompat.getInstance()
            return when {
                compat.isOsVersionUOrLater() -> StorageManagerCompatVU()
                compat.isOsVersion11_3() -> StorageManagerCompatV113()
                DeviceUtils.isAtLeastM() -> StorageManagerCompatVM()
                else -> StorageManagerCompatVL()
            }
        }
    }

    /**
     * The delegate's queryVolumes calls the delegate's own convertVolumes, so this override serves
     * only direct callers and passes the proxy itself to VolumeConversions.
     */
    override fun convertVolumes(
        storageManager: StorageManager,
        volumes: Array<StorageVolume>
    ): List<CallRecordInfo> = VolumeConversions.convert(this, storageManager, volumes)

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun queryVolumes(userId: Int, flags: Int): List<CallRecordInfo> {
        return delegate.queryVolumes(userId, flags)
    }
}
