// Stand-in for the vendor OS SDK's com.oplus.wrapper.os.storage.StorageManager: wraps
// android.os.storage.StorageManager.
package com.oplus.wrapper.os.storage;

import android.os.storage.StorageVolume;

public class StorageManager {
    private final android.os.storage.StorageManager mStorageManager;

    public StorageManager(android.os.storage.StorageManager storageManager) {
        mStorageManager = storageManager;
    }

    /** The volumes the calling user sees. */
    public StorageVolume[] getVolumeList() {
        return mStorageManager.getStorageVolumes().toArray(new StorageVolume[0]);
    }
}
