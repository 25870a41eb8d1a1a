// Stand-in for the vendor OS SDK's StorageVolumeNative (com.oplus.compat): a volume's path, handed on
// to android.os.storage.StorageVolume.
package com.oplus.compat.os.storage;

import android.os.storage.StorageVolume;

import java.io.File;

public class StorageVolumeNative {
    private StorageVolumeNative() {
    }

    /** The volume's mount path, or null while it is not mounted. */
    public static String getPath(StorageVolume volume) {
        File directory = volume.getDirectory();
        return directory == null ? null : directory.getPath();
    }
}
