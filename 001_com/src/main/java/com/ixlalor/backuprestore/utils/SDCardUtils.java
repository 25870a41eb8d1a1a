/*
 * Finds where backups are stored on the device's storage volumes and measures free space there.
 * Internal and removable volume roots come from StorageManager's getVolumeList, reached through
 * reflection. One branch covers devices that pass isOnePlusBrand() and reads the volumes directly;
 * the other filters them through listAvaliableStorage(). The roots found, and the brand result,
 * are cached in static fields, so later calls skip the volume queries. getStoragePath builds
 * "opbackup" under the internal root and checks it is writable before returning it.
 */
package com.ixlalor.backuprestore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.backuprestore.common.utils.ReflectUtils;
import com.oplus.backuprestore.common.utils.FileUtils;
import app.platform.user.access.StorageAccessHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SDCardUtils {
    public static final String TAG = "SDCardUtils";
    public static final String BACKUP_RESTORE_PREF = "backup_restore_pref";
    public static final String STORAGE_SETTING = "storage";
    public static final int STORAGE_PHONE = 0;
    public static final int STORAGE_SDCARD = 1;
    public static final int MINIMUM_SIZE = 300;
    public static final String ONEPLUS_ROM_VERSION = "ro.build.version.oneplusrom";
    public static final String PERSIST_ONEPLUS_ONEPLUSROM = "persist.oneplus.oneplusrom";
    /**
     * With sIsOnePlusBrand, caches the result of isOnePlusBrand(); once true, the system
     * properties are not read again.
     */
    public static boolean sCheckBrand;
    public static boolean sIsOnePlusBrand = true;
    /**
     * Cached volume roots, filled by getInternalSdDirectory and getExternalSdDirectory; once
     * non-null they are returned without querying the volumes again.
     */
    public static String sInternalSdDirectory;
    public static String sExternalSdDirectory;

    public static final String ONEPLUS = "oneplus";

    /**
     * Returns STORAGE_SDCARD when no value has been saved yet, so a fresh install reads 1, not
     * STORAGE_PHONE.
     */
    public static int getStorageSetting(Context context) {
        SharedPreferences pref = context.getSharedPreferences(BACKUP_RESTORE_PREF, Context.MODE_PRIVATE);
        return pref.getInt(STORAGE_SETTING, STORAGE_SDCARD);
    }

    public static void saveStorageSetting(Context context, int storageSetting) {
        SharedPreferences.Editor editor = context.getSharedPreferences(BACKUP_RESTORE_PREF, Context.MODE_PRIVATE).edit();
        editor.putInt(STORAGE_SETTING, storageSetting);
        // apply() writes to disk asynchronously, but the in-memory preferences change at once, so
        // an immediate getStorageSetting already sees the new value.
        editor.apply();
    }

    /**
     * Returns "<internal root>/opbackup" only after checking it can be written. For example, root
     * "/storage/x" gives path "/storage/x/opbackup" and parentPath "/storage/x/"; the parent must
     * exist or be created, then the backup folder is either probed with a temp file or created.
     */
    public static String getStoragePath(Context context, int storageSetting) {
        // The backup always goes to the internal storage, whatever the setting says.
        String path;
        if (getInternalBackupPath(context) != null) {
            path = getInternalSdDirectory(context).getPath() + File.separator + "opbackup";
        } else {
            path = null;
        }

        Logger.info(TAG, "storagePath = " + path);

        if (path == null) {
            return null;
        }

        // Keeps the trailing separator, so parentPath is the internal root itself.
        String parentPath = path.substring(0, path.lastIndexOf(File.separator) + 1);
        File parentFile = new File(parentPath);
        // By Java precedence this is (exists && isDirectory) || mkdir(), so mkdir runs only when
        // the parent is missing or is not a directory.
        if (parentFile.exists() && parentFile.isDirectory() || parentFile.mkdir()) {
            File destFile = new File(path);
            if (destFile.exists() && destFile.isDirectory()) {
                File tmpFile = new File(path + File.separator + ".BackupRestoretemp");
                boolean bCanCreate = false;
                // A leftover temp file counts as proof of write access if it can be deleted;
                // otherwise the probe creates one and the finally block removes it again.
                if (tmpFile.exists()) {
                    bCanCreate = FileUtils.deleteFileOrFolder(tmpFile);
                } else {
                    try {
                        bCanCreate = tmpFile.createNewFile();
                    } catch (IOException e) {
                        Logger.error(TAG, "getStoragePath: " + e.getMessage());
                    } finally {
                        FileUtils.deleteFileOrFolder(tmpFile);
                    }
                }
                if (bCanCreate) {
                    return path;
                }
                Logger.error(TAG, "return null, reason is createNewFile false.");
            } else if (destFile.mkdir()) {
                return path;
            }
        } else {
            Logger.error(TAG, "parentFile.mkdir() error!");
        }
        return null;
    }

    /**
     * Appends "MobileBackup/Data" as one string; the "/" inside it is a literal, not
     * File.separator.
     */
    public static String getPersonalDataBackupPath(Context context) {
        String storagePath = getStoragePath(context);
        if (storagePath != null) {
            String dataPath = storagePath + File.separator + "MobileBackup/Data";
            return dataPath;
        }
        return null;
    }

    /**
     * Falls back to the primary external storage root when the checked "opbackup" path is
     * unavailable. The STORAGE_PHONE argument does not change which path getStoragePath(Context,
     * int) builds.
     */
    public static String getStoragePath(Context context) {
        String storagePath = SDCardUtils.getStoragePath(context, SDCardUtils.STORAGE_PHONE);
        if (storagePath == null) {
            storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return storagePath;
    }

    /**
     * Returns free space in whole megabytes, rounded down by integer division: 1000 blocks of 4096
     * bytes give 4,096,000 / 1,048,576 = 3. Any failure, such as a path StatFs cannot open, yields
     * 0.
     */
    public static long getAvailableSize(String path) {
        long size = 0;
        try {
            StatFs fs = new StatFs(path);
            size = fs.getAvailableBlocksLong() * fs.getBlockSizeLong() / (1024 * 1024);
            Logger.d("file remain size = " + size);
        } catch (Exception e) {
            Logger.error("file remain size failed:" + path + ", Exception:\n" + e);
        }
        return size;
    }

    /**
     * Builds the same string as getExternalBackupPath; the second getExternalSdDirectory call is
     * served from the sExternalSdDirectory cache set by the first.
     */
    public static String getExternalBackupPathLowercase(Context context) {
        File externalSdDirectory = getExternalSdDirectory(context);
        if (externalSdDirectory == null || externalSdDirectory.getPath() == null) return null;
        StringBuilder sb = new StringBuilder();
        String absolutePath = getExternalSdDirectory(context).getPath();
        return sb.append(absolutePath).append(File.separator).append("opbackup").toString();
    }

    public static String getExternalBackupPath(Context context) {
        File externalSdDirectory = getExternalSdDirectory(context);
        if (externalSdDirectory == null) return null;
        String path = externalSdDirectory.getPath();
        if (path == null) return null;
        return path + File.separator + "opbackup";
    }

    public static boolean isSdCardAvailable(Context context) {
        return getStoragePath(context) != null;
    }

    /**
     * Finds the root of the first removable volume, or null. The brand branch takes the first
     * removable volume from getVolumeList. The other branch uses only volumes that
     * listAvaliableStorage reports as mounted and writable, and skips one whose path is exactly
     * "/mnt/usbotg".
     */
    public static File getExternalSdDirectory(Context context) {

        if (sExternalSdDirectory != null) {
            return new File(sExternalSdDirectory);
        }

        if (isOnePlusBrand()) {
            // Returns null before the cache is written, so a restricted result is checked again on
            // every call until a path has been cached.
            if (StorageAccessHelper.isExternalStorageRestricted(context)) {
                return null;
            }
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (storageManager == null) {
                return null;
            }

            String path = null;
            StorageVolume[] volumeList = (StorageVolume[]) ReflectUtils.invokeMethod(storageManager, "android.os.storage.StorageManager", "getVolumeList");
            if (volumeList == null) {
                return null;
            }
            for (int i = 0; i < volumeList.length; i++) {
                boolean removable = volumeList[i].isRemovable();
                if (removable) {
                    path = (String) ReflectUtils.invokeMethod(volumeList[i], "android.os.storage.StorageVolume", "getPath");
                    break;
                }
            }

            if (path != null) {
                sExternalSdDirectory = path;
            } else {
                sExternalSdDirectory = null;
            }

            // In this branch a missing removable volume leaves the cache null, so the next call
            // scans again.
            return sExternalSdDirectory != null ? new File(sExternalSdDirectory) : null;
        }

        // Other brand

        String path = null;
        if (context == null) {
            Logger.error("mContext==null ");
            return null;
        }
        List<StorageVolumeInfo> list = null;
        list = listAvaliableStorage(context);
        if (list == null) {
            return null;
        }
        for (SDCardUtils.StorageVolumeInfo info : list) {

            if (info.isRemovable2()) {
                path = info.path;
                // matches() needs the whole string to match, so only the exact path "/mnt/usbotg"
                // is skipped; deeper paths under it are kept.
                if (path.matches("/mnt/usbotg")) {
                    path = null;
                    continue;
                } else {
                    break;

                }
            }
        }
        if (path != null) {
            sExternalSdDirectory = path;
            return new File(sExternalSdDirectory);
        }
        return null;
    }

    /**
     * Same result as getInternalBackupPath; it differs only by building the string with a
     * StringBuilder.
     */
    public static String getInternalBackupPathLowercase(Context context) {
        File internalSdDirectory = getInternalSdDirectory(context);
        if (internalSdDirectory != null && internalSdDirectory.getPath() != null) {
            StringBuilder sb = new StringBuilder();
            String absolutePath = getInternalSdDirectory(context).getPath();
            return sb.append(absolutePath).append(File.separator).append("opbackup").toString();
        }
        return null;
    }

    public static String getInternalBackupPath(Context context) {
        File internalSdDirectory = getInternalSdDirectory(context);
        if (internalSdDirectory != null && internalSdDirectory.getPath() != null) {
            return getInternalSdDirectory(context).getPath() + File.separator + "opbackup";
        }
        return null;
    }

    /**
     * Never returns null in the shown code: each failed lookup falls back to
     * Environment.getExternalStorageDirectory(), and only a found volume path is cached. The brand
     * branch takes the first non-removable volume.
     */
    public static File getInternalSdDirectory(Context context) {

        if (sInternalSdDirectory != null) {
            return new File(sInternalSdDirectory);
        }

        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            return Environment.getExternalStorageDirectory();
        }

        if (isOnePlusBrand()) {
            String path = null;
            StorageVolume[] volumeList = (StorageVolume[]) ReflectUtils.invokeMethod(storageManager, "android.os.storage.StorageManager", "getVolumeList");
            if (volumeList == null) {
                return Environment.getExternalStorageDirectory();
            }
            for (int i = 0; i < volumeList.length; i++) {
                boolean removable = volumeList[i].isRemovable();
                if (!removable) {
                    path = (String) ReflectUtils.invokeMethod(volumeList[i], "android.os.storage.StorageVolume", "getPath");
                    break;
                }
            }
            if (path != null) {
                sInternalSdDirectory = path;
                return new File(sInternalSdDirectory);
            } else {
                return Environment.getExternalStorageDirectory();
            }
        }

        // Other brand

        String path = null;
        List<StorageVolumeInfo> list = listAvaliableStorage(context);
        if (list == null) {
            return Environment.getExternalStorageDirectory();
        }
        // No break, so among several non-removable mounted volumes the last one in the list wins,
        // unlike the brand branch, which keeps the first.
        for (SDCardUtils.StorageVolumeInfo info : list) {
            if (!info.isRemovable2()) {
                path = info.path;
            }
        }
        if (path != null) {
            sInternalSdDirectory = path;
            return new File(sInternalSdDirectory);
        }
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Returns {available bytes, total bytes} for the current user's external storage. Both stay 0
     * when storage is not mounted or StatFs fails, so callers cannot tell a failure from an empty
     * disk.
     */
    public static long[] getMemoryStatus() {
        long availTotalSize[] = new long[2];
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            try {
                File path = null;
                StatFs stat = null;
                try {
                    // Uses the calling user's storage directory; NoSuchMethodError falls back to
                    // the default external storage root.
                    int userId = (Integer) ReflectUtils.invokeMethod(null, "android.os.UserHandle", "myUserId");
                    path = new Environment.UserEnvironment(userId).getExternalStorageDirectory();
                    stat = new StatFs(path.getPath());
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                    path = Environment.getExternalStorageDirectory();
                    stat = new StatFs(path.getPath());
                }
                long blockSize = stat.getBlockSizeLong();
                long totalBlocks = stat.getBlockCountLong();
                long availableBlocks = stat.getAvailableBlocksLong();

                availTotalSize[0] = availableBlocks * blockSize;
                availTotalSize[1] = totalBlocks * blockSize;

            } catch (IllegalArgumentException e) {
                Logger.w(TAG, "SDcard is removed!");
            } catch (Exception e) {
                Logger.error(TAG, "getMemoryStatus occur exception !!!");
                e.printStackTrace();
            }
        } else {
            // Already 0 from array creation; the total in index 1 also stays 0.
            availTotalSize[0] = 0;// External storage is not mounted.
        }

        return availTotalSize;
    }

    /**
     * Returns false when the ROM version property is empty and the persist property is empty or
     * "false". Otherwise Build.BRAND must equal the ONEPLUS constant, ignoring case; e.g. an empty
     * version property, persist "true" and a matching brand give true. Each outcome sets
     * sCheckBrand, so the properties are read once per process.
     */
    public static boolean isOnePlusBrand() {
        if (sCheckBrand) {
            return sIsOnePlusBrand;
        }

        String oneplusVer = (String) ReflectUtils.invokeMethod(null, "android.os.SystemProperties",
                "get", new Class[]{String.class}, new String[]{ONEPLUS_ROM_VERSION});
        String oneplusOem = (String) ReflectUtils.invokeMethod(null, "android.os.SystemProperties",
                "get", new Class[]{String.class}, new String[]{PERSIST_ONEPLUS_ONEPLUSROM});

        if (TextUtils.isEmpty(oneplusVer) &&
                (TextUtils.isEmpty(oneplusOem) || ("false".equalsIgnoreCase(oneplusOem)))) {
            sCheckBrand = true;
            sIsOnePlusBrand = false;
            return false;
        }

        if (Build.BRAND.equalsIgnoreCase(ONEPLUS)) {
            sCheckBrand = true;
            sIsOnePlusBrand = true;
            return true;
        }

        sCheckBrand = true;
        sIsOnePlusBrand = false;
        return false;
    }

    /**
     * Reports a removable, non-emulated volume whose state is MEDIA_MOUNTED. Unlike
     * getExternalSdDirectory, this is never cached, so it reflects the current mount state on each
     * call.
     */
    public static boolean hasSdcard(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        // OnePlus

        if (isOnePlusBrand()) {
            StorageVolume[] volumeList = (StorageVolume[]) ReflectUtils.invokeMethod(storageManager, "android.os.storage.StorageManager", "getVolumeList");
            if (volumeList == null) return false;
            for (StorageVolume storageVolume : volumeList) {
                if (storageVolume.isRemovable() && !storageVolume.isEmulated()) {
                    String path = (String) ReflectUtils.invokeMethod(storageVolume, "android.os.storage.StorageVolume", "getPath");
                    if (path == null) {
                        continue;
                    }
                    // getVolumeState is called with the volume path; its result is compared as an
                    // Object, so a null or non-string return simply fails the match.
                    Object volumeState = ReflectUtils.invokeMethod(storageManager, "android.os.storage.StorageManager", "getVolumeState",
                            new Class[]{String.class}, new String[]{path});
                    if (Environment.MEDIA_MOUNTED.equals(volumeState)) {
                        return true;
                    }
                }
            }
            return false;
        }

        // Other brand

        List<StorageVolumeInfo> list = listAvaliableStorage(context);
        if (list != null) {
            for (SDCardUtils.StorageVolumeInfo info : list) {
                // Both checks are needed: an emulated volume may also report removable, and it
                // must not count as a card.
                if (!info.isRemovable2() || info.emulated) {
                    continue;
                }
                if (info.path != null && info.isMounted()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null path is ignored; FileUtils.deleteFileOrFolder does the removal.
     */
    public static void delFolder(String folderPath) {
        if (folderPath != null) {
            final File srcFile = new File(folderPath);
            FileUtils.deleteFileOrFolder(srcFile);
        }
    }

    /**
     * Returns an empty list when getVolumeList gives null. A reflection error aborts the loop and
     * returns the volumes collected so far, so callers may see a partial list, but never null.
     */
    public static List<SDCardUtils.StorageVolumeInfo> listAvaliableStorage(Context context) {
        ArrayList<SDCardUtils.StorageVolumeInfo> storageList = new ArrayList<>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // Only writable, mounted volumes are listed; the volume API is reached through reflection.
        try {
            Class[] volumeListParams = new Class[0];
            Method getVolumeListMethod = StorageManager.class.getMethod("getVolumeList", volumeListParams);
            getVolumeListMethod.setAccessible(true);
            Object[] volumes = (Object[]) getVolumeListMethod.invoke(storageManager, new Object[0]);
            if (volumes == null)
                return storageList;
            for (int i = 0; i < volumes.length; i++) {
                Object volume = volumes[i];
                String volumePath = (String) volume.getClass().getMethod("getPath").invoke(volume);
                SDCardUtils.StorageVolumeInfo storageVolumeInfo = new SDCardUtils.StorageVolumeInfo(volumePath);
                File volumeDir = new File(storageVolumeInfo.path);
                // Volumes that are missing, are not directories or cannot be written are dropped
                // before any state is read.
                if ((!volumeDir.exists()) || (!volumeDir.isDirectory()) || (!volumeDir.canWrite())) {
                    continue;
                }
                Class[] removableParams = new Class[0];
                Method isRemovableMethod = volume.getClass().getMethod("isRemovable", removableParams);
                Class[] emulatedParams = new Class[0];
                Method isEmulatedMethod = volume.getClass().getMethod("isEmulated", emulatedParams);
                // A failed state lookup leaves volumeState null, so isMounted() is false and the
                // volume is skipped below; emulated likewise stays false.
                try {
                    Class[] volumeStateParams = new Class[1];
                    volumeStateParams[0] = String.class;
                    storageVolumeInfo.volumeState = ((String) StorageManager.class.getMethod("getVolumeState", volumeStateParams).invoke(storageManager, new Object[]{storageVolumeInfo.path}));
                    storageVolumeInfo.emulated = ((Boolean) isEmulatedMethod.invoke(volume)).booleanValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!storageVolumeInfo.isMounted())
                    continue;
                // removable is read only for mounted volumes that survive the filters above.
                storageVolumeInfo.removable = ((Boolean) isRemovableMethod.invoke(volume)).booleanValue();
                storageList.add(storageVolumeInfo);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        storageList.trimToSize();
        return storageList;
    }

    /**
     * Holds one volume as listAvaliableStorage saw it; the fields are set only there and are not
     * refreshed later.
     */
    public static class StorageVolumeInfo {
        public String path;
        public String volumeState;
        public boolean removable;
        public boolean emulated;

        public StorageVolumeInfo(String str) {
            this.path = str;
        }

        public boolean isMounted() {
            return Environment.MEDIA_MOUNTED.equals(this.volumeState);
        }

        /**
         * Returns the removable flag stored by listAvaliableStorage, which is false until that
         * method sets it.
         */
        public boolean isRemovable2() {
            return this.removable;
        }
    }
}
