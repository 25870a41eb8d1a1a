// Stand-in for the vendor OS SDK's StorageManagerNative (com.oplus.compat): the storage volumes a user
// sees, handed on to android.os.storage.StorageManager.
package com.oplus.compat.os.storage;

import android.app.ActivityThread;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

public class StorageManagerNative {
    private StorageManagerNative() {
    }

    public static StorageVolume[] query(int userId, int flags) {
        if (userId == UserHandle.myUserId()) {
            StorageManager storageManager =
                    ActivityThread.currentApplication().getSystemService(StorageManager.class);
            return storageManager.getStorageVolumes().toArray(new StorageVolume[0]);
        }
        return StorageManager.getVolumeList(userId, flags);
    }
}
