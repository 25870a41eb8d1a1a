/*
 * Resolves and prepares the folder that backups are written to, and also holds helpers for
 * deleting folder trees, summing and formatting sizes, and keeping a few settings in the
 * backup_restore_pref preferences file. getStoragePath chooses a base directory from the cached
 * directory paths, the SD-card check, the stored storage choice and the free space left. It then
 * creates the opbackup folder and checks that it can be written to. The App and Data path helpers
 * and isSdCardAvailable all go through it. The two static directory fields are shared, settable
 * state, and the directory getters return null while they are unset.
 */
package com.ixlalor.backup.sdk.v2.compat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.oplus.backuprestore.common.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class SDCardUtils {

    public static final String BACKUP_RESTORE_PREF = "backup_restore_pref";
    public static final String MEDIA_BACKUP_SETTING = "media_backup_files";
    /**
     * Free-space floor in megabytes; it matches the literal 300 that getStoragePath compares
     * against getAvailableSize.
     */
    public static final int MINIMUM_SIZE = 300;
    public static final String SELECTOR_SETTING = "selector";

    /**
     * Values stored under the storage key; getStoragePath treats 0 as phone storage.
     */
    public static final int STORAGE_PHONE = 0;
    public static final int STORAGE_SDCARD = 1;
    public static final String STORAGE_SETTING = "storage";
    /**
     * Cached root paths; each directory getter returns a File for its field when set, otherwise
     * null.
     */
    public static String sExternalSdDirectory = null;
    public static String sInternalSdDirectory = null;

    /**
     * Empties a directory recursively but keeps the directory itself. Returns false for a missing
     * path or a non-directory, and true only if at least one subdirectory was found; failed
     * deletes are not reported.
     */
    public static boolean delAllFile(String path) {
        File file = new File(path);

        if (!file.exists()) {
            return false;
        }

        if (!file.isDirectory()) {
            return false;
        }

        boolean flag = false;
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Avoids a doubled separator when the caller's path already ends with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            // The subdirectory is emptied first because File.delete removes only empty
            // directories.
            if (temp.isDirectory()) {
                String tmp = path + "/" + tempList[i];

                delAllFile(tmp);
                String folder = path + "/" + tempList[i];
                File deleted = new File(folder);
                deleted.delete();
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Empties the folder, then deletes the folder itself; a null path does nothing.
     */
    public static void delFolder(String folderPath) {
        File file = null;
        if (folderPath != null) {
            delAllFile(folderPath);
            String filePath = folderPath.toString();
            file = new File(filePath);
            file.delete();
        }
    }

    /**
     * Picks the unit by the first threshold that size falls below and keeps two decimals, e.g.
     * 1536 gives 1.50K and 500 gives 500.00B; with the #.00 pattern, 0 gives .00B.
     */
    public static String formetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }

    public static String getAppsBackupPath(Context context) {
        String path = getStoragePath(context);
        return path != null ? path + File.separator + "App" : null;
    }

    public static long getAvailableSize(String path) {
        StatFs sf = new StatFs(path);

        // Casting to long before multiplying keeps the byte count from overflowing int, and the
        // integer division truncates to whole megabytes, so 1.9 MB reads as 1.
        long available = (long) sf.getAvailableBlocks() * sf.getBlockSize() / 1048576;
        Logger.d("B&R", "file remain size = " + available);
        return available;
    }

    /**
     * Returns the cached external path as a File, or null when none is cached.
     */
    public static File getExternalSdDirectory(Context context) {
        if (sExternalSdDirectory != null) {
            return new File(sExternalSdDirectory);
        }

        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            return null;
        }
        return null;
    }

    /**
     * Adds up file lengths recursively; listFiles returns null for a non-directory or unreadable
     * path, so the argument must be a readable directory.
     */
    public static long getFileSize(File file) {
        File flist[] = file.listFiles();
        long size = 0;
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    public static File getInternalSdDirectory(Context context) {
        if (sInternalSdDirectory != null) {
            return new File(sInternalSdDirectory);
        }

        StorageManager storageManager =
                (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            return null;
        }
        return null;
    }

    public static boolean getMediaBackupSwitch(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; the switch reads false until it has been saved.
        SharedPreferences pref = context.getSharedPreferences("backup_restore_pref", 0);

        return pref.getBoolean("media_backup_files", false);
    }

    public static String getPersonalDataBackupPath(Context context) {
        String path = getStoragePath(context);
        return path != null ? path + File.separator + "Data" : null;
    }

    public static int getSelectorSetting(Context context) {
        SharedPreferences pref = context.getSharedPreferences("backup_restore_pref", 0);
        // Defaults to 1 when no selector has been saved.
        return pref.getInt("selector", 1);
    }

    /**
     * Uses internal storage when there is no SD card or the storage setting is 0. Otherwise it
     * uses the card, falling back to internal storage when 300 MB or less is free, e.g. 250 MB. A
     * newly created folder is returned at once; a folder that already exists must pass the write
     * probe.
     */
    public static String getStoragePath(Context context) {
        String path = null;
        if (!hasSdcard(context)) {

            if (getInternalSdDirectory(context) != null) {
                path = getInternalSdDirectory(context).getPath() + File.separator + "opbackup";
            }
        } else if (0 == getStorageSetting(context)) {
            path = getInternalSdDirectory(context).getPath() + File.separator + "opbackup";
        } else {
            path = getExternalSdDirectory(context).getPath();
            long remainder = getAvailableSize(path);

            if (remainder <= 300L) {
                path = getInternalSdDirectory(context).getPath() + File.separator + "opbackup";
            } else {
                path = path + File.separator + "opbackup";
            }
        }

        if (path == null) {
            return null;
        }

        // Cuts at the last separator to get the parent, e.g. /x/opbackup gives /x/, and creates it
        // with a single mkdir, so only one missing level can be added.
        int point = path.lastIndexOf(File.separator);
        String parent = path.substring(0, point + 1);
        File file = new File(parent);
        if (!(file.exists() && file.isDirectory()) && !file.mkdir()) {
            Logger.error("B&R", "parentFile.mkdir() error!");
            return null;
        }

        file = new File(path);
        if (!file.exists()) {
            return file.mkdir() ? path : null;
        } else if (!file.isDirectory()) {
            return null;
        }

        // Probe write access by creating and removing a temporary file
        file = new File(path + File.separator + ".BackupRestoretemp");
        boolean isOK = false;
        // A leftover probe file counts as writable if it can be deleted; otherwise creating one
        // tests write access, and the finally block removes it.
        if (file.exists()) {
            isOK = file.delete();
        } else {
            try {
                isOK = file.createNewFile();
            } catch (IOException e) {
                Logger.error("B&R", "getStoragePath: " + e.getMessage());
            } finally {
                file.delete();
            }
        }
        if (!isOK) {
            Logger.error("B&R", "return null, reason is createNewFile false.");
            return null;
        }
        return path;
    }

    public static int getStorageSetting(Context context) {
        // Defaults to 1 (STORAGE_SDCARD) when nothing has been saved.
        SharedPreferences pref = context.getSharedPreferences("backup_restore_pref", 0);
        return pref.getInt("storage", 1);
    }

    /**
     * Always returns false, so getStoragePath takes its no-card, internal-storage branch.
     */
    public static boolean hasSdcard(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService("storage");
        return false;
    }

    /**
     * Runs the full getStoragePath logic, including folder creation and the write probe, as a side
     * effect.
     */
    public static boolean isSdCardAvailable(Context context) {
        return getStoragePath(context) != null;
    }

    public static void saveMediaBackupPref(Context context, boolean auto) {
        SharedPreferences pref = context.getSharedPreferences("backup_restore_pref", 0);

        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putBoolean("media_backup_files", auto);
        // commit writes synchronously, so getMediaBackupSwitch sees the new value right away.
        prefEditor.commit();
    }

    public static void saveSelectorSetting(Context context, int choosen) {
        SharedPreferences pref = context.getSharedPreferences("backup_restore_pref", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("selector", choosen);
        editor.commit();
    }

    /**
     * Stores the value that getStorageSetting returns; 0 selects phone storage in getStoragePath.
     */
    public static void saveStorageSetting(Context context, int choosen) {
        SharedPreferences pref = context.getSharedPreferences("backup_restore_pref", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("storage", choosen);
        editor.commit();
    }

}
