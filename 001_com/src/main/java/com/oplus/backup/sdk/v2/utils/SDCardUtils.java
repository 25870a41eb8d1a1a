/*
 * Chooses and prepares the directory that backup and restore data go to, picking either the
 * internal volume's app sandbox or a removable volume's Backup folder. The choice depends on the
 * mounted volumes, a saved preference and free space. getStoragePath combines hasSdcard,
 * getStorageSetting, getExternalSdDirectory and getAvailableSize, then creates the target
 * directory and probes it with a temporary file; getPersonalDataBackupPath and isSdCardAvailable
 * both build on its result. Volume lists come from StorageManagerCompat for the current user.
 * delFolder and delAllFile call each other to remove a directory tree depth-first.
 */
package com.oplus.backup.sdk.v2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.ixlalor.backup.sdk.v2.common.utils.Log;
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.backuprestore.compat.os.UserHandleCompat;
import com.oplus.backuprestore.compat.os.storage.StorageManagerCompat;
import com.oplus.backuprestore.compat.os.storage.StorageVolumeCompat;
import com.ixlalor.backuprestore.BackupRestoreApplication;

import java.io.File;
import java.io.IOException;

public class SDCardUtils {
    private static final String TAG = "SDCardUtils";

    public static final long GB = 1024 * 1024 * 1024;
    /**
     * Divisor getAvailableSize uses to report free space in megabytes.
     */
    public static final long MB = 1024 * 1024;
    public static final long KB = 1024;
    public static final String BACKUP_RESTORE_PREF = "backup_restore_pref";
    /**
     * Preference key read by getStorageSetting; when nothing is saved the result is
     * STORAGE_SDCARD, so removable storage is preferred by default.
     */
    public static final String STORAGE_SETTING = "storage";
    public static final String SELECTOR_SETTING = "selector";
    public static final int STORAGE_PHONE = 0;
    public static final int STORAGE_SDCARD = 1;
    /**
     * Megabytes, compared against getAvailableSize: a removable volume with 300 MB or less free is
     * passed over for internal storage.
     */
    public static final int MINIMUM_SIZE = 300;

    /**
     * Evaluated once when the class loads, so BackupRestoreApplication.getInstance() must already
     * return the application before this class is first touched.
     */
    public static final String SANDBOX_DIR =
            "Android" + File.separator + "data" + File.separator
                    + BackupRestoreApplication.getInstance().getPackageName();
    /**
     * Appended to the internal volume root, giving for example
     * "/storage/emulated/0/Android/data/<package>/Backup".
     */
    public static final String SANDBOX_BACKUP_DIR =
            File.separator + SANDBOX_DIR + File.separator + "Backup";

    /*
     * 若无存储卡，或用户选择手机存储，则备份/恢复路径为：内部存储 + 应用沙盒目录
     * 若用户选择存储卡，则备份/恢复路径为：存储卡 + Backup；存储卡剩余空间不足时使用内部存储 + 应用沙盒目录
     */
    public static String getStoragePath(Context context) {
        File internalFile = getInternalSdDirectory(context);
        Log.dMask(TAG, "internalFile =" + internalFile);
        String path = null;
        // With no mounted removable volume, internal storage is used whatever the saved preference
        // says.
        if (!hasSdcard(context)) {
            if (internalFile != null) {
                path = internalFile.getPath() + SANDBOX_BACKUP_DIR;
            }
        } else {
            // 以下两种情况备份到手机存储：
            // 1. 选择手机存储
            // 2. 存储卡剩余空间不超过300M
            if (getStorageSetting(context) == STORAGE_PHONE) {
                path = internalFile.getPath() + SANDBOX_BACKUP_DIR;
            } else {
                // SD卡/USB OTG
                File externalFile = getExternalSdDirectory(context);
                if (externalFile != null) {
                    String externalPath = externalFile.getPath();
                    long available = getAvailableSize(externalPath);
                    // Boundary example: 300 MB free falls back to the internal sandbox, while 301
                    // MB uses "<volume>/Backup".
                    if (available <= MINIMUM_SIZE) {
                        path = getInternalSdDirectory(context).getPath() + SANDBOX_BACKUP_DIR;
                    } else {
                        path = externalPath + File.separator + "Backup";
                    }
                } else if (internalFile != null) {
                    path = internalFile.getPath() + SANDBOX_BACKUP_DIR;
                }
            }
        }
        Log.dMask(TAG, "getStoragePath: path is " + path);
        if (path == null) {
            return null;
        }
        // Cuts after the last separator to get the parent. For example,
        // ".../Android/data/pkg/Backup" gives ".../Android/data/pkg/".
        int index = path.lastIndexOf(File.separator) + 1;
        String temStr = path.substring(0, index);
        File parentFile = new File(temStr);
        // mkdir creates only this one level, so every directory above the parent must already
        // exist or null is returned.
        if ((!parentFile.exists() || !parentFile.isDirectory()) && !parentFile.mkdir()) {
            Log.e(TAG, "parentFile.mkdir() error!");
            return null;
        }
        File file = new File(path);
        // A directory created just now is returned without the write probe below.
        if (!file.exists() || !file.isDirectory()) {
            return file.mkdir() ? path : null;
        }
        // 通过创建临时文件检查目录是否可写
        File f = new File(path + File.separator + ".BackupRestoretemp");
        boolean createNewFile = true;
        // A leftover probe file is deleted instead, and a successful delete counts as proof the
        // directory is writable.
        if (f.exists()) {
            createNewFile = f.delete();
        } else {
            try {
                createNewFile = f.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "getStoragePath exception: " + e.getMessage());
                createNewFile = false;
            } finally {
                // Runs whether or not creation succeeded, so no probe file is left behind.
                if (!f.delete()) {
                    Log.e(TAG, "getStoragePath, delete file failed!");
                }
            }
        }
        if (createNewFile) {
            return path;
        }
        return null;
    }

    /**
     * 删除某目录下所有文件
     *
     * @param path 目录路径
     * @return 是否删除了子目录
     */
    private static boolean delAllFile(String path) {
        // Becomes true once any subdirectory has been found and passed to delFolder; plain files
        // never set it.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        if (tempList == null) {
            return flag;
        }
        for (int i = 0; i < tempList.length; i++) {
            // Avoids a doubled separator when the caller's path already ends with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile() && !temp.delete()) {
                Log.e(TAG, "delAllFile, delete file failed");
            }
            if (temp.isDirectory()) {
                // Children are emptied first because File.delete removes only empty directories;
                // delFolder then calls delAllFile again, which finds nothing left.
                delAllFile(path + "/" + tempList[i]);// 删除文件夹 里面文件
                delFolder(path + "/" + tempList[i]);// 删除文件夹
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 删除文件夹
     */
    public static void delFolder(String path) {
        try {
            // The directory's contents must be removed before its own delete can succeed; any
            // exception along the way is logged and swallowed.
            delAllFile(path);
            String folderPath = path.toString();
            File myFilePath = new File(folderPath);
            if (!myFilePath.delete()) {
                Log.e(TAG, "delFolder, delete file failed!");
            }
        } catch (Exception e) {
            Log.w(TAG, "delFolder exception :" + e.getMessage());
        }
    }

    public static boolean hasSdcard(Context context) {
        // The empty default means a failed compat call is reported as having no card.
        StorageVolume[] volumes = new StorageVolume[0];
        try {
            volumes = StorageManagerCompat.getInstance().getVolumeList(UserHandleCompat.getInstance().myUserId(), 0);
        } catch (LocalUnSupportedApiVersionException e) {
            Logger.error(TAG, "hasSdcard , exception:" + e.getMessage());
        }
        if (volumes != null) {
            for (StorageVolume volume : volumes) {
                // Only a physical removable volume (not emulated) whose state string is exactly
                // "mounted" counts.
                if (volume.isRemovable() && !volume.isEmulated()) {
                    if ("mounted".equals(volume.getState())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 获取内部存储路径
    public static File getInternalSdDirectory(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            return null;
        }
        StorageVolume[] volumes = new StorageVolume[0];
        try {
            volumes = StorageManagerCompat.getInstance().getVolumeList(UserHandleCompat.getInstance().myUserId(), 0);
        } catch (LocalUnSupportedApiVersionException e) {
            Logger.error(TAG, e.getMessage());
        }

        if (volumes == null) {
            return null;
        }

        String path = null;
        try {
            for (int i = 0; i < volumes.length; i++) {
                // Takes the first non-removable volume in list order; if getPath throws, path
                // stays null and null is returned.
                if (!volumes[i].isRemovable()) {
                    path = StorageVolumeCompat.getInstance().getPath(volumes[i]);
                    break;
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, "getInternalSdDirectory, exception: " + e);
        }

        if (path != null) {
            return new File(path);
        }
        return null;
    }

    // 获取外部存储路径
    public static File getExternalSdDirectory(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            return null;
        }
        StorageVolume[] volumes = new StorageVolume[0];
        try {
            volumes = StorageManagerCompat.getInstance().getVolumeList(UserHandleCompat.getInstance().myUserId(), 0);
        } catch (LocalUnSupportedApiVersionException e) {
            Logger.error(TAG, "getExternalSdDirectory :" + e.getMessage());
        }
        if (volumes == null) {
            return null;
        }

        String path = null;
        for (int i = 0; i < volumes.length; i++) {
            if (volumes[i].isRemovable()) {
                path = StorageVolumeCompat.getInstance().getPath(volumes[i]);
                // Keeps the first removable volume unless its whole path equals "/mnt/usbotg", in
                // which case it is cleared and the loop goes on. A null path also ends the loop,
                // giving null.
                if (path == null || !path.matches("/mnt/usbotg")) {
                    break;
                }
                // 跳过USB OTG
                path = null;
            }
        }

        if (path != null) {
            return new File(path);
        }
        return null;
    }

    @SuppressWarnings("unused")

    public static String getInternalPublicStoragePath(Context context) {
        // Unlike getStoragePath, this is the volume root plus "/Backup" outside the sandbox, with
        // no directory creation or write check.
        File file = getInternalSdDirectory(context);
        if (file != null && file.getPath() != null) {
            String path = file.getPath() + File.separator + "Backup";
            return path;
        }
        return null;
    }

    /**
     * 获取个人数据备份目录，若失败返回null
     */
    public static String getPersonalDataBackupPath(Context context) {
        // Runs the full getStoragePath, including directory creation and the write probe, then
        // appends "Data"; null passes through.
        String path = getStoragePath(context);
        if (path != null) {
            return path + File.separator + "Data";
        }
        return null;
    }

    /**
     * 判断存储路径是否可用
     */
    public static boolean isSdCardAvailable(Context context) {
        // True whenever any writable path was resolved, including the internal-storage fallback,
        // not only when a card is present.
        String path = getStoragePath(context);
        return path != null;
    }

    public static int getStorageSetting(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences settings = context.getSharedPreferences(BACKUP_RESTORE_PREF, 0);
        return settings.getInt(STORAGE_SETTING, STORAGE_SDCARD);
    }

    /**
     * 获取路径剩余空间（MB）
     */
    public static long getAvailableSize(String path) {
        long availablesize = 0L;
        try {
            StatFs sf = new StatFs(path);
            long blocks = sf.getAvailableBlocks();
            // blocks is a long, so the product is computed in long. Example: 100000 blocks × 4096
            // bytes = 409,600,000 bytes, / 1,048,576 = 390 (integer division).
            availablesize = (blocks * sf.getBlockSize()) / MB;
        } catch (IllegalArgumentException e) {
            // An invalid path leaves the result at 0, which getStoragePath treats as below
            // MINIMUM_SIZE.
            Log.v(TAG, "getAvailableSize err " + e.getMessage());
        }
        Log.v(TAG, "file remain size = " + availablesize);
        return availablesize;
    }
}
