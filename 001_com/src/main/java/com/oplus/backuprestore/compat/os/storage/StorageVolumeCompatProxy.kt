/*
 * Forwards every IStorageVolumeCompat call to the instance from StorageVolumeCompatFactory.create,
 * unless another one is passed in.
 */
package com.oplus.backuprestore.compat.os.storage

import volume.StorageVolumeCompatFactory

internal class StorageVolumeCompatProxy(
    private val compat: IStorageVolumeCompat = StorageVolumeCompatFactory.create()
) : IStorageVolumeCompat by compat
