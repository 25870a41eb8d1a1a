// Stand-in for the vendor OS's com.oplus.os.OplusUsbEnvironment: the internal storage, the SD card and
// the USB (OTG) drives, handed on to android.os.storage.StorageManager. The first removable volume
// counts as the SD card, the other removable volumes as OTG drives.
package com.oplus.os;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OplusUsbEnvironment {
    private OplusUsbEnvironment() {
    }

    public static File getInternalSdDirectory(Context context) {
        return Environment.getExternalStorageDirectory();
    }

    /** The SD card's directory, or null when no card is mounted. */
    public static File getExternalSdDirectory(Context context) {
        List<File> removable = removableDirectories(context);
        return removable.isEmpty() ? null : removable.get(0);
    }

    public static String getExternalPath(Context context) {
        File directory = getExternalSdDirectory(context);
        return directory == null ? null : directory.getPath();
    }

    public static boolean isExternalSDRemoved(Context context) {
        return getExternalSdDirectory(context) == null;
    }

    /** The mounted OTG drives' paths. */
    public static List<String> getOtgPath(Context context) {
        List<File> removable = removableDirectories(context);
        List<String> paths = new ArrayList<>();
        for (int i = 1; i < removable.size(); i++) {
            paths.add(removable.get(i).getPath());
        }
        return paths;
    }

    private static List<File> removableDirectories(Context context) {
        List<File> directories = new ArrayList<>();
        for (StorageVolume volume : context.getSystemService(StorageManager.class).getStorageVolumes()) {
            File directory = volume.getDirectory();
            if (volume.isRemovable() && directory != null
                    && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                directories.add(directory);
            }
        }
        return directories;
    }
}
