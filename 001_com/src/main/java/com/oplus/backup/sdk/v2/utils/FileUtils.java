/*
 * Static file helpers for backup and restore: recursive delete, size, copy and move of folders;
 * creation of files and folders that moves a plain file blocking the path out of the way; and
 * classification of paths as shared-storage, hidden or app-data through regexes compiled on first
 * use. restoreAppDataNew derives paths under the app's private cache folder, clears a per-package
 * temp folder, then restoreDetailNew has AppDataServiceCompat unpack the package's tar there,
 * restore the result into the app's data dir and delete the temp folder. Storage root paths are
 * looked up once and kept in static fields.
 */
package com.oplus.backup.sdk.v2.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixlalor.backup.sdk.v2.common.utils.Log;
import com.oplus.backuprestore.common.utils.FileUtilsCompat;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat;
import com.oplus.foundation.utils.RuntimePermissionAlert;
import com.oplus.foundation.utils.StorageUtils2;
import app.backup.util.StoragePaths;
import app.io.TarUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public class FileUtils {
    public static final String ANDROID_DATA_PATH = "/Android/data/";
    /**
     * Used with matches(), so the whole path must fit, e.g. "/data/user/10/com.a/f" or
     * "/data/data/com.a/f".
     */
    private static final String APP_DATA_FILE = "(^/data/user/\\d+/.*)|(^/data/data/.*)";
    public static final String CACHE_APP_PATH = "app_data";
    public static final String CACHE_CLONE_APP_PATH = "clone_app_data";
    public static final String CACHE_PATH = "cache";
    /**
     * Buffer size in bytes for the stream copies in copyFile and copySDCardFolderToAppData.
     */
    private static final int COPY_BUF_SIZE = 2048;
    public static final String DATA_PATH = "/data/data/";
    public static final String DATA_TAR_DIR = "/tarfile/";
    public static final String INTERNAL_SDCARD_TAG = "/sdcard/";
    public static final String INTERNAL_STORAGE_TAG = "/storage/emulated/0/";
    public static final String PROFILE_DIR_SRC = "/data/misc/profiles/ref/";
    public static final String PROFILE_NAME_DST = ".prof";
    public static final String PROFILE_NAME_SRC = "primary.prof";
    /**
     * 511 is octal 0777: read, write and execute for owner, group and others.
     */
    public static final int READ_WRITE_PERMISSION = 511;
    /**
     * Needs a path segment beginning with "." below the root, e.g. "/sdcard/DCIM/.thumbnails/a";
     * in the /storage/emulated form ".*" can take the user id, so "/storage/emulated/0/.nomedia"
     * also matches.
     */
    private static final String SDCARD_HIDE_FILE = "(^/storage/emulated/.*/\\..*/*.*)|(^/sdcard/.*/\\..*/*.*)";
    private static final String SDCARD_MAIN_ANDROID = "/sdcard/Android/data/";
    /**
     * Matches any path below /storage/emulated/ or /sdcard/, for any user id.
     */
    private static final String SDCARD_PREFIX = "(^/storage/emulated/.*)|(^/sdcard/.*)";
    private static final String STORAGE_MAIN_ANDROID = "/storage/emulated/0/Android/data/";
    private static final String STORAGE_TAG = "/storage/";
    private static final String TAG = "FileUtils";
    /**
     * These three patterns stay null until the matching is* method first compiles them.
     */
    private static Pattern sAppDataFilePattern = null;
    private static Pattern sSdcardHideFilePattern = null;
    private static Pattern sSdcardPattern = null;
    /**
     * Root storage dir per user id, filled by getRootDir on the first lookup for that user.
     */
    private static final SparseArray<String> sUserRootDirs = new SparseArray<>();
    /**
     * Empty until getMainUserStorageDir fills it; the empty value makes the next call look the
     * path up again.
     */
    public static String sMainStorageDir = "";

    /**
     * Plain mutable holder of a package name and version; fields start as null and 0.
     */
    public static class SimpleAppInfo {
        private String mPackageName;
        private int mVersionCode;
        private String mVersionName;

        public String getPackageName() {
            return this.mPackageName;
        }

        public void setPackageName(String packageName) {
            this.mPackageName = packageName;
        }

        public String getVersionName() {
            return this.mVersionName;
        }

        public void setVersionName(String versionName) {
            this.mVersionName = versionName;
        }

        public int getVersionCode() {
            return this.mVersionCode;
        }

        public void setVersionCode(int versionCode) {
            this.mVersionCode = versionCode;
        }
    }

    /**
     * Treats null, missing and unlistable paths as empty; a tree of nested empty folders is empty,
     * and the first file found at any depth gives false.
     */
    public static boolean isEmptyFolder(File folder) {
        if (folder != null && folder.exists()) {
            if (folder.isFile()) {
                return false;
            }
            File[] files = folder.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (!isEmptyFolder(f)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty folder; a missing path counts
     * as deleted, and a failure on one child does not stop the others, it only turns the result
     * false.
     */
    public static boolean deleteFileOrFolder(File file) {
        if (file == null) {
            return false;
        }
        try {
            boolean isSuccess = true;
            if (!file.exists()) {
                return true;
            }
            if (file.isFile()) {
                return file.delete();
            }
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File innerFile : files) {
                        if (!deleteFileOrFolder(innerFile)) {
                            isSuccess = false;
                        }
                    }
                }
                if (!file.delete()) {
                    isSuccess = false;
                }
            }
            return isSuccess;
        } catch (Exception e) {
            Log.d(TAG, "deleteFileOrFolder exception");
            return false;
        }
    }

    /**
     * Like the one-argument form, but each file actually deleted adds its length to deletedSize;
     * folders add nothing. Example: with files of 100 and 50 bytes where the 50-byte delete fails,
     * the counter grows by 100 and false is returned.
     */
    public static boolean deleteFileOrFolder(File file, AtomicLong deletedSize) {
        if (file == null) {
            return false;
        }
        try {
            boolean isSuccess = true;
            if (!file.exists()) {
                return true;
            }
            if (file.isFile()) {
                long size = file.length();
                boolean deleted = file.delete();
                if (deleted) {
                    deletedSize.addAndGet(size);
                    return true;
                }
                return false;
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File innerFile : files) {
                        if (!deleteFileOrFolder(innerFile, deletedSize)) {
                            isSuccess = false;
                        }
                    }
                }
                if (!file.delete()) {
                    isSuccess = false;
                }
                return isSuccess;
            } else {
                // Something that exists but is neither a file nor a folder is left in place and
                // reported as success.
                return isSuccess;
            }
        } catch (Exception e) {
            Log.d(TAG, "deleteFileOrFolder exception");
            return false;
        }
    }

    /**
     * Moves the files of srcPath into dstPath one by one with renameTo, recursing into subfolders;
     * the source folders themselves stay behind. Per-file failures are only logged, so true means
     * the listing succeeded, not that every file moved.
     */
    public static boolean renameFolder(String srcPath, String dstPath) {
        boolean result;
        try {
            File dstFile = new File(dstPath);
            // A plain file occupying dstPath is renamed aside so the folder can be created.
            mkdirsFast(dstFile);
            File[] files = new File(srcPath).listFiles();
            if (files == null) {
                return false;
            }
            for (File file : files) {
                File newFile = new File(dstPath + File.separator + file.getName());
                if (file.isFile()) {
                    if (!file.renameTo(newFile)) {
                        // A failed rename onto an existing target is retried once after deleting
                        // that target.
                        if (newFile.exists()) {
                            if (newFile.delete()) {
                                if (!file.renameTo(newFile)) {
                                    Logger.w(TAG, "renameFolder failed!, srcFile = " + file + ", dstFile:" + newFile);
                                }
                            } else {
                                Logger.w(TAG, "renameFolder failed!, srcFile is exist but delete srcFile failed.");
                            }
                        } else {
                            Logger.w(TAG, "renameFolder failed!, but srcFile no exist.");
                        }
                    }
                } else if (file.isDirectory()) {
                    // The nested call's result is not checked, so a failing subfolder does not
                    // change this result.
                    renameFolder(file.getAbsolutePath(), newFile.getAbsolutePath());
                }
            }
            result = true;
        } catch (Exception e) {
            result = false;
        }
        Logger.d(TAG, "renameFolder , srcFile:" + srcPath + " -> " + dstPath + ", result:" + result);
        return result;
    }

    // Only sub-directories are cleared; any other entry makes the result false.
    public static boolean clearDirectory(File file) {
        File[] files;
        if (file == null || !file.exists() || !file.isDirectory()) {
            return false;
        }
        files = file.listFiles();
        // An empty folder, or one that cannot be listed, is deleted directly.
        if (files == null || files.length <= 0) {
            return file.delete();
        }
        boolean isSuccess = true;
        for (File f : files) {
            if (f.exists()) {
                // clearDirectory(f) runs before isSuccess is tested, so every subfolder is still
                // cleared after an earlier failure.
                if (!(f.isDirectory() && clearDirectory(f) && isSuccess)) {
                    isSuccess = false;
                }
            }
        }
        // The folder itself is deleted only when every entry was cleared.
        return isSuccess ? file.delete() : isSuccess;
    }

    /**
     * Creates missing ancestors top-down, recursing before each mkdir, and gives every folder it
     * creates mode 0777. The path must have a parent component.
     */
    public static void createParentFolder(File file) {
        if (file == null) {
            return;
        }
        File dir = file.getParentFile();
        if (!dir.exists()) {
            createParentFolder(dir);
            if (!dir.mkdir()) {
                Log.eMask(TAG, "mkdir failed, parentFile = " + dir.toString());
            }
            FileUtilsCompat.getInstance().setPermissions(dir.toString(), 511, -1, -1);
        }
    }

    public static boolean restoreAppDataNew(ApplicationInfo appInfo, String apkPath, String packageName, Context context) {
        // Example: for package com.a with apkPath /x, the tar is /x/com.a.tar, the temp folder
        // <cache>/app_data/com.a, unTarPath <temp>/data/data/com.a and the fallback <temp>/com.a.
        File tempDir = new File(getDataCachePath(context) + File.separator + appInfo.packageName);
        // Clears leftovers of an earlier run so stale files are not restored with the new archive.
        deleteFileOrFolder(tempDir);
        String appDataTar = apkPath + File.separator + packageName + ".tar";
        String destAppDataPath = appInfo.dataDir;
        String unTarPath = tempDir.getAbsolutePath() + DATA_PATH + packageName;
        String tatPath = tempDir.getAbsolutePath() + File.separator + packageName;
        Log.dMask(TAG, "appDataTar " + appDataTar);
        Log.dMask(TAG, "unTarPath " + unTarPath);
        return restoreDetailNew(true, appDataTar, tempDir.getAbsolutePath(), destAppDataPath, unTarPath, tatPath, packageName);
    }

    /**
     * Same as the four-argument form for an installed package: its ApplicationInfo comes from the
     * package manager; false when the package is not installed.
     */
    public static boolean restoreAppDataNew(String apkPath, String packageName, Context context) {
        try {
            // Flags 0 asks the package manager for the plain ApplicationInfo.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            return restoreAppDataNew(appInfo, apkPath, packageName, context);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            Log.e(TAG, "restoreAppDataNew, not installed: " + packageName);
            return false;
        }
    }

    /**
     * Writes the stream to destPath, creating its folder; the stream is left open for the caller.
     */
    public static void copyFile(java.io.InputStream in, String destPath) throws IOException {
        File dest = new File(destPath);
        createParentFolder(dest);
        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(dest))) {
            byte[] buff = new byte[COPY_BUF_SIZE];
            int len;
            // Stops when read returns 0 or -1; try-with-resources flushes and closes the output.
            while ((len = in.read(buff)) > 0) {
                out.write(buff, 0, len);
            }
        }
    }

    /**
     * Copies src to dest through a file channel, replacing dest.
     */
    public static void nioTransferCopy(File src, File dest) throws IOException {
        createParentFolder(dest);
        try (java.nio.channels.FileChannel in = new FileInputStream(src).getChannel();
             java.nio.channels.FileChannel out = new FileOutputStream(dest).getChannel()) {
            // The size is read once, so bytes added to src during the copy are not copied.
            long size = in.size();
            long done = 0;
            while (done < size) {
                // transferTo may move fewer bytes than asked, so the loop resumes at the new
                // offset until all size bytes are done.
                done += in.transferTo(done, size - done, out);
            }
        }
    }

    /**
     * Copies the folder's files and subfolders into dstPath; false when srcPath is no folder or a
     * file fails to copy.
     */
    public static boolean copyFolder(String srcPath, String dstPath) {
        File[] files = new File(srcPath).listFiles();
        if (files == null) {
            return false;
        }
        // The result starts as whether the target folder exists or could be made; copying goes on
        // even when it could not.
        boolean result = new File(dstPath).isDirectory() || new File(dstPath).mkdirs();
        for (File f : files) {
            String target = dstPath + File.separator + f.getName();
            if (f.isDirectory()) {
                // &= keeps any earlier failure while the remaining entries are still copied.
                result &= copyFolder(f.getPath(), target);
            } else {
                try {
                    nioTransferCopy(f, new File(target));
                } catch (IOException e) {
                    Log.e(TAG, "copyFolder failed: " + e);
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Returns the top-level entry under the user's storage root that contains the file. Example:
     * root /storage/emulated/0 and file /storage/emulated/0/Android/obb/com.a/x.obb give
     * "Android/obb/com.a/x.obb" after the prefix is stripped, hence /storage/emulated/0/Android; a
     * file directly in the root is returned as is.
     */
    public static String getRootDirectChildPath(Context context, File appObbFile, int userId) {
        String rootPath = getRootDir(context, userId);
        String filePath = appObbFile.getAbsolutePath();
        if (appObbFile.getParent().equals(rootPath)) {
            return filePath;
        }
        String replacePrefix = rootPath + File.separator;
        String replaceStr = filePath.replaceFirst(replacePrefix, "");
        return replacePrefix + replaceStr.substring(0, replaceStr.indexOf(File.separator));
    }

    public static String getRootDir(Context context, int userId) {
        String str = sUserRootDirs.get(userId);
        if (TextUtils.isEmpty(str)) {
            // User 0 goes through the cached main storage dir; other users get their dir from
            // StorageUtils2.
            str = userId == 0 ? getMainUserStorageDir(context) : StorageUtils2.getUserStorageDir(context, userId).getAbsolutePath();
            sUserRootDirs.put(userId, str);
        }
        return str;
    }

    public static String getMainUserStorageDir(Context context) {
        if (TextUtils.isEmpty(sMainStorageDir)) {
            sMainStorageDir = StorageUtils2.getMainStorageDir(context).getAbsolutePath();
        }
        return sMainStorageDir;
    }

    /**
     * Returns true only when the tar exists and both unpacking and restoring succeed, or at once
     * when the tar is on the black list; a missing tar gives false. The incoming result is the
     * starting value of canRestore.
     */
    private static boolean restoreDetailNew(boolean result, String appDataTar, String cachePath, String appDataPath, String unTarPath, String tatPath, String packageName) {
        File tempFile = new File(cachePath);
        // A failed mkdirs is only logged; the unTar call below then reports the failure.
        if (!tempFile.exists() && !tempFile.mkdirs()) {
            Log.e(TAG, "restoreDetailNew, mkdirs failed!");
        }
        boolean canRestore = result;
        boolean restoreResult = false;
        File appTarFile = new File(appDataTar);
        if (appTarFile.exists()) {
            Log.d(TAG, "File(appDataTar)!= null");
            // Black-listed archives are skipped and counted as success, and the temp folder is not
            // deleted on this path.
            if (TarUtils.isBlackPackage(appDataTar)) {
                return true;
            }
            String[] blacks = TarUtils.getExcludePaths(packageName);
            Log.dMask(TAG, "packageName : " + packageName);
            // A non-zero result means unpacking failed; the partly filled cache is removed and
            // canRestore goes false.
            int unTarResult = AppDataServiceCompat.getInstance().unTar(appDataTar, cachePath, false, blacks);
            Log.d(TAG, "unTarResult : " + unTarResult);
            if (unTarResult != 0) {
                File cacheDir = new File(cachePath);
                if (cacheDir.exists()) {
                    deleteFileOrFolder(cacheDir);
                }
                Log.d(TAG, "dearchive failed");
                canRestore = false;
            }
            if (!canRestore) {
                restoreResult = canRestore;
            } else {
                File unTarFile = new File(unTarPath);
                // The archive may hold the data at <cache>/<pkg> instead of
                // <cache>/data/data/<pkg>; the fallback is used only when the first is missing and
                // the second exists.
                if (!unTarFile.exists() && new File(tatPath).exists()) {
                    Log.dMask(TAG, "tatPath = " + tatPath);
                    unTarPath = tatPath;
                }
                // A negative return from restore means the data could not be written into the
                // app's data dir.
                if (AppDataServiceCompat.getInstance().restore(unTarPath, appDataPath, true) < 0) {
                    Log.d(TAG, "apk install succeed,but the app data restore fail");
                    restoreResult = false;
                } else {
                    restoreResult = canRestore;
                }
            }
            // The temp folder is removed after both success and failure.
            if (tempFile.exists()) {
                Log.dMask(TAG, "delete the temp data file ," + tempFile);
                deleteFileOrFolder(tempFile);
            }
        } else {
            Log.d(TAG, "no tar app data exit");
        }
        return restoreResult;
    }

    /**
     * A missing path is created with parents and an existing folder gives true; a plain file in
     * the way is renamed to its path plus its lastModified value, e.g. "/x/d" with mtime 123
     * becomes "/x/d123", and the folder is then made.
     */
    public static boolean mkdirs(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return file.mkdirs();
        }
        if (file.isDirectory()) {
            return true;
        }
        if (file.isFile()) {
            long timeStamp = file.lastModified();
            String newPath = file.getAbsolutePath() + timeStamp;
            File newFile = new File(newPath);
            if (file.renameTo(newFile)) {
                return file.mkdirs();
            }
            Log.dMask(TAG, "file.renameTo false, " + newFile);
            return false;
        }
        return false;
    }

    /**
     * Same outcome as mkdirs without the exists check first: returns at once when mkdirs succeeds
     * or the path is not a plain file, otherwise moves the file aside and retries, only logging
     * failures.
     */
    private static void mkdirsFast(File file) {
        if (file.mkdirs() || !file.isFile()) {
            return;
        }
        long timeStamp = file.lastModified();
        String newPath = file.getAbsolutePath() + timeStamp;
        File newFile = new File(newPath);
        if (file.renameTo(newFile)) {
            if (!file.mkdirs()) {
                Logger.error(TAG, "mkdirsFast, mkdirs failed!");
            }
        } else {
            Logger.d(TAG, "file.renameTo false, " + newFile);
        }
    }

    /**
     * Always leaves an empty file: when createNewFile fails because the path exists, the old entry
     * is renamed to path plus current millis, deleted, and the file created again. A non-empty
     * folder at the path cannot be deleted after the rename, so false is returned.
     */
    public static boolean createNewFileFast(File file) throws IOException {
        if (file == null) {
            Logger.w(TAG, "createNewFileFast, file is null");
            return false;
        } else if (file.getParentFile() == null) {
            Logger.info(TAG, "createNewFileFast, getParentFile is null: " + file);
            return false;
        } else {
            mkdirsFast(file.getParentFile());
            boolean result = file.createNewFile();
            if (!result) {
                File newFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
                if (!file.renameTo(newFile)) {
                    Log.e(TAG, "createNewFile, delete failed!");
                    return false;
                } else if (!newFile.delete()) {
                    Log.e(TAG, "createNewFile, delete failed!");
                    return false;
                } else {
                    return file.createNewFile();
                }
            }
            return result;
        }
    }

    /**
     * An empty or null path throws instead of returning, so callers always get a path back or an
     * exception.
     */
    public static String createNewFile(String filePath) throws IOException {
        if (TextUtils.isEmpty(filePath)) {
            throw new IOException("File path is null, can not create target file!");
        }
        return createNewFile(new File(filePath));
    }

    /**
     * Failures are only logged; the absolute path is returned whether or not a fresh empty file
     * now exists there.
     */
    private static String createNewFile(File targetFile) throws IOException {
        if (targetFile.exists()) {
            File newFile = new File(targetFile.getAbsolutePath() + System.currentTimeMillis());
            if (!targetFile.renameTo(newFile)) {
                Log.e(TAG, "createNewFile, renameTo failed!");
            }
            if (!newFile.delete()) {
                Log.e(TAG, "createNewFile, delete failed!");
            }
            if (!targetFile.createNewFile()) {
                Log.e(TAG, "createNewFile, create new file failed!");
            }
        } else {
            mkdirs(targetFile.getParentFile());
            if (!targetFile.createNewFile()) {
                Log.e(TAG, "createNewFile, create new file failed!");
            }
        }
        return targetFile.getAbsolutePath();
    }

    public static String getCacheFilePath(Context context) {
        // Context.getDir creates the private folder if needed; mode 0 is MODE_PRIVATE.
        return context.getDir("cache", 0).getAbsolutePath();
    }

    public static String getDataCachePath(Context context) {
        return getCacheFilePath(context) + File.separator + "app_data";
    }

    public static String getCloneDataCachePath(Context context) {
        return getCacheFilePath(context) + File.separator + CACHE_CLONE_APP_PATH;
    }

    /**
     * Removes the app-data and clone-app-data cache folders, and with storage permission also the
     * tar cache and tar files.
     */
    public static void cleanAppDataCache(Context context) {
        String cachePath = getDataCachePath(context);
        if (!TextUtils.isEmpty(cachePath)) {
            deleteFileOrFolder(new File(cachePath));
            Log.dMask(TAG, "cleanAppDataCache, cachePath =" + cachePath);
        }
        String cloneCachePath = getCloneDataCachePath(context);
        if (!TextUtils.isEmpty(cloneCachePath)) {
            deleteFileOrFolder(new File(cloneCachePath));
            Log.dMask(TAG, "cleanAppDataCache, cloneCachePath =" + cloneCachePath);
        }
        // The tar folders on shared storage are only touched when storage permission is granted.
        if (RuntimePermissionAlert.hasStoragePermission(context)) {
            String tarCachePath = StoragePaths.INSTANCE.getCachePath() + DATA_TAR_DIR;
            Log.dMask(TAG, "cleanAppDataCache, tarCachePath =" + tarCachePath);
            deleteFileOrFolder(new File(tarCachePath));
            String tarPath = StoragePaths.INSTANCE.getTarPath();
            if (!TextUtils.isEmpty(tarPath)) {
                Log.dMask(TAG, "cleanAppDataCache, tarPath =" + tarPath);
                deleteFileOrFolder(new File(tarPath));
            }
            String targetTar = StoragePaths.INSTANCE.getTargetTarPath();
            Log.dMask(TAG, "cleanAppDataCache, targetTar =" + targetTar);
            deleteFileOrFolder(new File(targetTar));
        }
    }

    /**
     * Mirrors every file below file into dstRoot by swapping the srcRoot prefix; e.g. srcRoot
     * "/sdcard/a", dstRoot "/data/x" and "/sdcard/a/b/c.txt" give "/data/x/b/c.txt". replaceFirst
     * reads srcRoot as a regular expression. A failing file is logged and skipped, and its streams
     * are still closed.
     */
    public static void copySDCardFolderToAppData(String srcRoot, File file, String dstRoot) {
        File[] files = file.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                copySDCardFolderToAppData(srcRoot, f, dstRoot);
            } else if (f.isFile()) {
                BufferedInputStream in = null;
                BufferedOutputStream out = null;
                try {
                    String dstPath = f.getAbsolutePath().replaceFirst(srcRoot, dstRoot);
                    File dstFile = new File(dstPath);
                    if (!dstFile.getParentFile().exists()) {
                        dstFile.getParentFile().mkdirs();
                    }
                    // createNewFile is false for an existing target; the FileOutputStream below
                    // then overwrites it anyway.
                    if (!dstFile.createNewFile()) {
                        Logger.info(TAG, "copySDCardFolderToAppData , create file failed :" + dstFile);
                    }
                    out = new BufferedOutputStream(new FileOutputStream(dstFile));
                    in = new BufferedInputStream(new FileInputStream(f));
                    byte[] buff = new byte[COPY_BUF_SIZE];
                    while (true) {
                        int len = in.read(buff);
                        if (len <= 0) {
                            break;
                        }
                        out.write(buff, 0, len);
                    }
                    out.flush();
                    Logger.d(TAG, "copySDCardFolderToAppData :" + f + " -> " + dstPath);
                } catch (Exception e) {
                    Logger.w(TAG, "copySDCardFolderToAppData , exception:" + e.getMessage() + ", " + f);
                } finally {
                    close(in, out);
                }
            }
        }
    }

    public static boolean isSDCardPublicFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // Example: "/sdcard/DCIM/a.jpg" gives true, while "/sdcard/Android/data/com.a/f" and
        // "/storage/emulated/0/Android/data/com.a/f" give false.
        return (filePath.startsWith(INTERNAL_STORAGE_TAG) || filePath.startsWith(INTERNAL_SDCARD_TAG)) && !filePath.startsWith(STORAGE_MAIN_ANDROID) && !filePath.startsWith(SDCARD_MAIN_ANDROID);
    }

    public static boolean isSDCardFile(String filePath) {
        if (sSdcardPattern == null) {
            sSdcardPattern = Pattern.compile(SDCARD_PREFIX);
        }
        return sSdcardPattern.matcher(filePath).matches();
    }

    public static boolean isStorageFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // Besides /storage/emulated and /sdcard, any other path starting with /storage/ counts.
        return isSDCardFile(filePath) || filePath.startsWith(STORAGE_TAG);
    }

    public static boolean isAppDataFile(String filePath) {
        if (sAppDataFilePattern == null) {
            sAppDataFilePattern = Pattern.compile(APP_DATA_FILE);
        }
        return sAppDataFilePattern.matcher(filePath).matches();
    }

    /**
     * Each IOException is swallowed so the remaining closeables are still closed; null entries are
     * skipped.
     */
    public static void close(Closeable... closeables) {
        if (closeables == null || closeables.length <= 0) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static boolean isSDCardHideFile(String filePath) {
        if (sSdcardHideFilePattern == null) {
            sSdcardHideFilePattern = Pattern.compile(SDCARD_HIDE_FILE);
        }
        return sSdcardHideFilePattern.matcher(filePath).matches();
    }

    /**
     * A single file gives its own length and a folder the sum of all files beneath it; missing
     * paths and unlistable folders give 0.
     */
    public static long getTotalSize(File file) {
        long size = 0;
        if (file == null) {
            return 0L;
        }
        if (!file.exists()) {
            return 0L;
        }
        if (file.isFile()) {
            size = 0 + file.length();
        } else if (file.isDirectory()) {
            long size2 = size;
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        size2 += getTotalSize(f);
                    } else if (f.isFile()) {
                        size2 += f.length();
                    }
                }
                size = size2;
            }
        }
        return size;
    }

    /**
     * Unlike getTotalSize, a plain file passed in gives 0 because it cannot be listed; entries
     * that are not folders are counted by their length.
     */
    public static long getDirSize(File dir) {
        long size = 0;
        if (dir == null) {
            return 0L;
        }
        if (!dir.exists()) {
            return 0L;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return 0L;
        }
        for (File file : files) {
            long size2 = size;
            if (file.isDirectory()) {
                size = getDirSize(file) + size2;
            } else {
                size = file.length() + size2;
            }
        }
        return size;
    }
}
