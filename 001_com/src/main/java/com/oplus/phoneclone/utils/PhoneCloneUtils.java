/*
 * Static helpers for the phone clone app: multi-user process cleanup, battery checks, clearing of
 * cache and tar folders, Base64 text conversion, per-user root path lookup, a .nomedia job for the
 * WX media folders, and recognising command packets. Cache cleanup deletes the temporary,
 * clone-cache and backup folders, then, with storage permission, clears the tar cache while
 * sparing a skip list taken either from files on disk or from the database. In the .nomedia flow,
 * createWxNoMediaIfNeed runs createWxNoMedia on the main and the cloned storage roots and sends a
 * media scan broadcast only for a root where a file was newly created. The shared state is
 * userRootCache plus two SharedPreferences files, each holding one boolean flag.
 */
package com.oplus.phoneclone.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.oplus.backuprestore.common.utils.FileUtils;
import com.oplus.backuprestore.common.utils.LogUtils;
import com.oplus.backuprestore.compat.app.ActivityManagerCompat;
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat;
import com.oplus.backuprestore.compat.feature.FeatureCompat;
import com.oplus.backuprestore.compat.os.OSVersionCompat;
import com.oplus.backuprestore.compat.os.UserHandleCompat;
import com.oplus.backuprestore.compat.provider.SettingsCompat;
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat;
import com.oplus.foundation.utils.RuntimePermissionAlert;
import com.oplus.phoneclone.db.PhoneCloneDatabase;
import com.oplus.phoneclone.file.transfer.TransferCommand;
import com.oplus.phoneclone.file.transfer.TransferPacket;
import com.oplus.phoneclone.romupdate.RomUpdateListManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import app.backup.util.StoragePaths;
import app.backup.util.UserDirectoryHelper;

import kotlin.io.FileWalkDirection;
import kotlin.io.FilesKt;

/**
 * Phone clone app utilities
 */
public class PhoneCloneUtils {

    public static final String LOG_TAG = "Utils";
    public static final int MAX_DUMP_SIZE = 80000;

    /**
     * Records this process's user id in a Global setting, under a key chosen by whether the user
     * is a multi-system user, then reads the key of the other kind. If the other user recorded a
     * different id, this package is force-stopped in that user and the other key is reset.
     * Example: this is user 0 and the clone key holds 10, so primary is set to 0, the package is
     * stopped in user 10 and the clone key becomes -1.
     */
    public static void checkMultiUserProgress(Context context) {
        if (DeviceUtilCompat.getInstance().isNewDeviceFlow() || !OSVersionCompat.getInstance().isSupportedOsVersion()) {
            return;
        }
        if (null == context) {
            return;
        }

        int userId = UserHandleCompat.getInstance().myUserId();
        boolean isClonedSystemUserId = UserHandleCompat.getInstance().isMultiSystemUserId(userId);
        String selfKey = isClonedSystemUserId ? CLONE_USER_KEY : PRIMARY_USER_KEY;
        String otherKey = isClonedSystemUserId ? PRIMARY_USER_KEY : CLONE_USER_KEY;
        // Writes its own id before checking the other key, so that the other user's instance finds
        // this id when it runs the same check.
        SettingsCompat.getInstance().putValue(SettingsCompat.TableType.Global, SettingsCompat.FieldType.Int, selfKey, userId);
        // -1 is the default when the other key was never written, and the value it is reset to
        // after a stop, so both cases mean nothing to stop.
        int otherId = Settings.Global.getInt(context.getContentResolver(), otherKey, -1);
        LogUtils.d(LOG_TAG, "checkMultiUserProgress, userId = " + userId + " , isClonerSystemUserId= " + isClonedSystemUserId + " , otherId = " + otherId);
        // The userId != otherId test keeps the method from force-stopping the package in its own
        // user.
        if (otherId != -1 && userId != otherId) {
            ActivityManagerCompat.getInstance().forceStopPackage(context.getPackageName(), otherId, "backup");
            // Clearing the key means a later check does not stop the same user again unless that
            // user records itself anew.
            SettingsCompat.getInstance().putValue(SettingsCompat.TableType.Global, SettingsCompat.FieldType.Int, otherKey, -1);
        }
    }

    public static final String WX_MEDIA_PATH = "/storage/emulated/0/tencent/MicroMsg/";
    /**
     * Root used instead of WX_MEDIA_PATH when a method is called with clonePhone set to true.
     */
    public static final String WX_CLONE_MEDIA_PATH = "/storage/ace-999/tencent/MicroMsg/";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String NOMEDIA_FILE_NAME = ".nomedia";
    /**
     * Compared against the capacity percentage returned by getBatteryLevel.
     */
    public static final int LOW_BATTERY_THRESHOLD = 30;
    public static final String WX_PREFS_NAME = "wx_shared_preferences";
    public static final String NOMEDIA_FLAG_KEY = "nomedia_flag";
    /**
     * Preferences file holding SCAN_ALL_FLAG_KEY; the name is used exactly as spelled in both
     * setScanAllFlag and getScanAllFlag.
     */
    public static final String MEDIA_PREFS_NAME = "meidia_shared_preferences";
    public static final String SCAN_ALL_FLAG_KEY = "scan_all_flag";
    /**
     * Global setting keys that checkMultiUserProgress writes user ids to: one for the primary
     * user, one for the multi-system user.
     */
    public static final String PRIMARY_USER_KEY = "primary_user_backuprestore";
    public static final String CLONE_USER_KEY = "clone_user_backuprestore";

    /**
     * 是否处于背景任务不安全电量
     * 电量30以下且未充电，认为不安全
     *
     * @param context 上下文
     * @return true 电量低于30且未充电时返回true，否则返回false
     */
    public static boolean isLowBatteryForBackgroundJob(Context context) {
        // The checks short-circuit, so the battery is only queried when background jobs are
        // supported; otherwise the result is false. Example: level 25 while discharging gives
        // true, level 25 while charging gives false, level 30 gives false because the test is
        // strictly below.
        return FeatureCompat.getInstance().isBackgroundJobSupported() && getBatteryLevel(context) < LOW_BATTERY_THRESHOLD && !isCharging(context);
    }

    public static int getBatteryLevel(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Returns the remaining capacity as a percentage.
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static boolean isCharging(Context context) {
        // Passing a null receiver registers nothing and returns the current sticky
        // ACTION_BATTERY_CHANGED intent, or null when none exists.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (null != intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging as well. A missing status extra gives -1, which
            // matches neither value.
            return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        }
        return false;
    }

    /**
     * Deletes only files in the tar cache whose names start with TAR-FILE- and end in .tmp or
     * .sent, at any depth. Example: TAR-FILE-x.sent is removed and TAR-FILE-x.tar is kept. Nothing
     * happens without storage permission.
     */
    public static void cleanAllMediaTarCache(Context context) {
        LogUtils.i(LOG_TAG, "cleanAllMediaTarCache");
        if (RuntimePermissionAlert.hasStoragePermission(context)) {
            String targetTarPath = StoragePaths.INSTANCE.getTarCachePath();
            // Kotlin's walk visits the starting directory and then its contents, parents before
            // children.
            for (Iterator<File> iterator = FilesKt.walk(new File(targetTarPath), FileWalkDirection.TOP_DOWN).iterator(); iterator.hasNext();) {
                File file = iterator.next();
                if (file.isFile()) {
                    String name = file.getName();
                    if (!TextUtils.isEmpty(name) && name.startsWith("TAR-FILE-")) {
                        if (name.endsWith(".tmp") || name.endsWith(".sent")) {
                            LogUtils.i(LOG_TAG, "deleteFileOrFolder file =" + file.getAbsolutePath());
                            FileUtils.deleteFileOrFolderExcept(file, null, null);
                        }
                    }
                }
            }
            LogUtils.i(LOG_TAG, "cleanAllMediaTarCache finish");
        }
    }

    public static void cleanAppDataCache(Context context) {
        // Passing false means the tar files to keep come from the database rather than from a scan
        // of the cache folder.
        cleanAppDataCacheWithSkip(context, false);
    }

    /**
     * Deletes, in order, the cache, clone cache and backup folders, then, only with storage
     * permission, the tar cache minus a skip list, the tar folder and the target tar folder. Any
     * path that is empty is skipped, except the target tar path.
     */
    public static void cleanAppDataCacheWithSkip(Context context, boolean skipSendedMediaTar) {
        //临时目录
        String cachePath = StoragePaths.INSTANCE.getCachePath();
        if (!TextUtils.isEmpty(cachePath)) {
            FileUtils.deleteFileOrFolder(new File(cachePath));
            LogUtils.i(LOG_TAG, "cleanAppDataCache, cachePath =" + cachePath);
        }

        String cloneCachePath = StoragePaths.INSTANCE.getCloneCachePath();
        if (!TextUtils.isEmpty(cloneCachePath)) {
            FileUtils.deleteFileOrFolder(new File(cloneCachePath));
            LogUtils.i(LOG_TAG, "cleanAppDataCache, cloneCachePath =" + cloneCachePath);
        }

        String backupFolderPath = StoragePaths.getBackupFolderPath();
        if (!TextUtils.isEmpty(backupFolderPath)) {
            FileUtils.deleteFileOrFolder(new File(backupFolderPath));
            LogUtils.i(LOG_TAG, "cleanAppDataCache " + backupFolderPath);
        }

        // Every tar-related folder sits behind the storage permission check, while the three
        // folders above it are deleted regardless.
        if (RuntimePermissionAlert.hasStoragePermission(context)) {
            String tarCachePath = StoragePaths.INSTANCE.getTarCachePath();
            LogUtils.i(LOG_TAG, "cleanAppDataCache, tarCachePath =" + tarCachePath + ", ignoreMediaTar =" + skipSendedMediaTar);
            List<String> skipFiles;
            // When true, sent and partly written tar files are kept. They are chosen by the same
            // name rule cleanAllMediaTarCache uses to delete them.
            if (skipSendedMediaTar){
                skipFiles = new ArrayList<>();
                for (Iterator<File> iterator = FilesKt.walk(new File(tarCachePath), FileWalkDirection.TOP_DOWN).iterator(); iterator.hasNext();) {
                    File file = iterator.next();
                    if (file.isFile()) {
                        String name = file.getName();
                        if (!TextUtils.isEmpty(name) && name.startsWith("TAR-FILE-")) {
                            if (name.endsWith(".tmp") || name.endsWith(".sent")) {
                                String skipFile = file.getAbsolutePath();
                                LogUtils.i(LOG_TAG, "deleteFileOrFolder skip =" + skipFile);
                                skipFiles.add(skipFile);
                            }
                        }
                    }
                }
            } else{
                try {
                    // Otherwise the paths to keep are those the database lists for its untar
                    // entities.
                    skipFiles = PhoneCloneDatabase.Companion.getInstance().unTarEntityDao().getAllUnTarEntitiesPath();
                    if (!skipFiles.isEmpty()){
                        for (String skipFile : skipFiles) {
                            LogUtils.i(LOG_TAG, "deleteFileOrFolder skip =" + skipFile);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.i(LOG_TAG, "getAllUnTarEntitiesPath error: " + e);
                    // If the database read fails, the list is empty, so nothing in the tar cache
                    // is spared.
                    skipFiles = Collections.emptyList();
                }
            }
            LogUtils.d(LOG_TAG, "deleteFileOrFolder skipFiles size=" + skipFiles.size());
            // skipFiles holds absolute paths in the walk branch and database paths in the other
            // branch.
            FileUtils.deleteFileOrFolderExcept(new File(tarCachePath), null, skipFiles);

            String tarPath = StoragePaths.INSTANCE.getTarPath();
            if (!TextUtils.isEmpty(tarPath)) {
                LogUtils.i(LOG_TAG, "cleanAppDataCache, tarPath =" + tarPath);
                FileUtils.deleteFileOrFolder(new File(tarPath));
            }

            String targetTar = StoragePaths.INSTANCE.getTargetTarPath();
            LogUtils.i(LOG_TAG, "cleanAppDataCache, targetTar =" + targetTar);
            FileUtils.deleteFileOrFolder(new File(targetTar));
        }
    }

    /**
     * Logs up to dumpSize items in the queue's iteration order without removing any. Example: 5
     * items with dumpSize 3 logs 3; with dumpSize 10 the limit is clipped to 5 and all 5 are
     * logged. A null or empty queue only logs that it is empty.
     */
    public static <T> void dumpQueue(Queue<T> queue, int dumpSize, String desc) {
        if (null == queue || queue.isEmpty()) {
            LogUtils.d(LOG_TAG, " dumpQueue " + desc + " is empty");
            return;
        }
        try {
            // The clip makes the count test reachable when dumpSize exceeds the queue length.
            dumpSize = Math.min(dumpSize, queue.size());
            LogUtils.d(LOG_TAG, "dumpQueue : " + desc);
            int count = 0;
            for (T item : queue) {
                LogUtils.i(LOG_TAG, "dumpQueue , remain: " + item);
                if (++count == dumpSize) {
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Decodes Base64 without padding or line wrapping into UTF-8 text, and can lowercase the
     * result. Null or empty input, and any decode failure, give an empty string.
     */
    public static String base64Decode(String srcStr, boolean isLowerDestStr) {
        if(TextUtils.isEmpty(srcStr))
            return "";
        String destStr = "";
        try {
            destStr = new String(Base64.decode(srcStr, Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8);
            if (isLowerDestStr) {
                destStr = destStr.toLowerCase();
            }
        } catch (Exception e) {
            LogUtils.d(LOG_TAG, "getBase64DecodeString exception. srcStr:" + srcStr + ", e:" + e);
        }
        return destStr;
    }

    /**
     * Can lowercase the input before encoding and the output after it. Example: "Ab" with
     * needToLower becomes "ab" and encodes to "YWI", with no trailing '='. Null or empty input
     * gives an empty string.
     */
    public static String base64Encode(String srcStr, boolean needToLower, boolean isLowerDestStr) {
        String destStr = "";
        try {
            if (!TextUtils.isEmpty(srcStr)) {
                int nFlags = Base64.NO_PADDING | Base64.NO_WRAP;
                if (needToLower)
                    srcStr = srcStr.toLowerCase();
                destStr = Base64.encodeToString(srcStr.getBytes(StandardCharsets.UTF_8), nFlags);
                if (isLowerDestStr)
                    destStr = destStr.toLowerCase();
            }
        } catch (Exception e) {
            LogUtils.d(LOG_TAG, "getBase64EncodeString exception. srcStr:" + srcStr + ", e:" + e);
        }
        return destStr;
    }

    /**
     * Maps user id to root path for the rest of the process. Nothing in this class removes
     * entries.
     */
    public static final SparseArray<String> userRootCache = new SparseArray<>();
    public static String getUserRootPath(Context context, int userId) {
        String userRootPath = userRootCache.get(userId);
        // A missing entry or an empty stored path both lead to a fresh lookup, which is then
        // cached.
        if (TextUtils.isEmpty(userRootPath)) {
            // User 0 takes the default root; any other id is resolved through UserDirectoryHelper.
            if (userId == 0) {
                userRootPath = StoragePaths.INSTANCE.getDefaultUserRootPath();
            } else {
                userRootPath = UserDirectoryHelper.getUserRootPath(userId);
            }
            userRootCache.put(userId, userRootPath);
        }
        return userRootPath;
    }

    /**
     * Returns the top-level entry under the user's root that contains the file. Example: root
     * /storage/emulated/0 and file /storage/emulated/0/DCIM/a.jpg give /storage/emulated/0/DCIM. A
     * file lying directly in the root returns its own path.
     */
    public static String getUserDirForFile(Context context, File file, int userId) {
        String userRootPath = getUserRootPath(context, userId);
        String filePath = file.getAbsolutePath();
        String parentPath = file.getParent();
        if (userRootPath.equals(parentPath)) {
            return filePath;
        } else {
            // Strips the root prefix so that the text before the next separator is the first-level
            // folder name.
            String temp = filePath.replaceFirst(userRootPath + File.separator, "");
            return userRootPath + File.separator + temp.substring(0, temp.indexOf(File.separator));
        }
    }

    /**
     * Stores whether the .nomedia job is needed. apply() writes asynchronously. A null context
     * does nothing.
     */
    public static void setWxNoMediaJobFlag(Context context, boolean needCreateNoMedia) {
        if (context == null) {
            return;
        }
        LogUtils.d(LOG_TAG, "setCreateWxNoMediaJobFlag " + needCreateNoMedia);
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences(WX_PREFS_NAME, 0)
                .edit();
        sharedPreferencesEditor.putBoolean(NOMEDIA_FLAG_KEY, needCreateNoMedia);
        sharedPreferencesEditor.apply();
    }

    public static boolean getWxNoMediaJobFlag(Context context) {
        boolean needCreateNoMedia = context.getSharedPreferences(WX_PREFS_NAME,
                0).getBoolean(NOMEDIA_FLAG_KEY, false);
        LogUtils.d(LOG_TAG, "getCreateWxNoMediaJobFlag " + needCreateNoMedia);
        return needCreateNoMedia;
    }

    /**
     * Stores whether a full media scan has finished, using the same write pattern as the WX flag
     * but a separate preferences file.
     */
    public static void setScanAllFlag(Context context, boolean isScanAllDone) {
        if (context == null) {
            return;
        }
        LogUtils.d(LOG_TAG, "setScanAllFlag for mediaScanAll interrupt " + isScanAllDone);
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences(MEDIA_PREFS_NAME, 0)
                .edit();
        sharedPreferencesEditor.putBoolean(SCAN_ALL_FLAG_KEY, isScanAllDone);
        sharedPreferencesEditor.apply();
    }

    public static boolean getScanAllFlag(Context context) {
        boolean isScanAllDone = context.getSharedPreferences(MEDIA_PREFS_NAME,
                0).getBoolean(SCAN_ALL_FLAG_KEY, false);
        LogUtils.d(LOG_TAG, "getScanAllFlag for mediaScanAll " + isScanAllDone);
        return isScanAllDone;
    }

    public static boolean isWechatInstalled(Context context) {
        return PackageManagerCompat.getInstance().isPackageInstalled(WECHAT_PACKAGE);
    }

    /**
     * Returns true only when a new .nomedia file was created. It returns false if the argument is
     * not a directory, if the file already exists, or if creation throws.
     */
    public static boolean createNoMediaFile(File wxResDir) {
        if (!wxResDir.isDirectory()) {
            return false;
        }
        boolean result = false;
        File nomediaFile = new File(wxResDir, NOMEDIA_FILE_NAME);
        if (!nomediaFile.exists()) {
            try {
                boolean isCreated = nomediaFile.createNewFile();
                result = isCreated;
                LogUtils.d(LOG_TAG, "createNoMedia nomediaFile : " + isCreated + "," + wxResDir.getName());
            } catch (IOException e) {
                LogUtils.w(LOG_TAG, "createNoMedia clonePhone " + e.getMessage() + "," + wxResDir.getName());
            }
        } else {
            LogUtils.d(LOG_TAG, "createNoMedia nomediaFile exit : " + wxResDir.getName());
        }
        return result;
    }

    /**
     * For each subfolder of the chosen WX root, checks whether any child name is in the list from
     * RomUpdateListManager. If one is, .nomedia is created in that subfolder itself, not in the
     * child. Returns true if at least one file was newly created.
     */
    public static boolean createWxNoMedia(boolean clonePhone) {
        LogUtils.d(LOG_TAG, "createWxNoMedia clonePhone " + clonePhone);
        boolean result = false;
        String targetMediaPath = clonePhone ? WX_CLONE_MEDIA_PATH : WX_MEDIA_PATH;
        File targetMediaDir = new File(targetMediaPath);
        if (targetMediaDir.exists() && targetMediaDir.isDirectory()) {
            HashSet<String> blackSets = RomUpdateListManager.getWxNeedCreateNomediaSet();
            // A null or empty list means no folder qualifies, so nothing is created.
            if (blackSets == null || blackSets.isEmpty()) {
                LogUtils.w(LOG_TAG, "createWxNoMedia blackSets is isEmpty!");
                return result;
            }
            File[] wxUserResDir = targetMediaDir.listFiles();
            // listFiles returns null when the path cannot be listed; that case and an empty folder
            // both return false.
            if (wxUserResDir == null || wxUserResDir.length <= 0) {
                return result;
            }
            for (File resDir : wxUserResDir) {
                if (resDir.isDirectory()) {
                    File[] resDirFiles = resDir.listFiles();
                    if (resDirFiles == null || resDirFiles.length <= 0) {
                        continue;
                    }
                    for (File resDirFile : resDirFiles) {
                        String name = resDirFile.getName();
                        if (TextUtils.isEmpty(name) || !blackSets.contains(name)) {
                            continue;
                        }
                        boolean isCreated = createNoMediaFile(resDir);
                        // Once true, result stays true, so one success anywhere is enough.
                        if (result || isCreated) {
                            result = true;
                        }
                        // The .nomedia file belongs to resDir, so after the first match the
                        // remaining children need no checking.
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Asks the media scanner to rescan the chosen WX root so that the new .nomedia files take
     * effect. A null context or a missing folder does nothing.
     */
    public static void notifyWxNoMedia(Context context, boolean clonePhone) {
        if (context == null) {
            return;
        }
        String targetMediaPath = clonePhone ? WX_CLONE_MEDIA_PATH : WX_MEDIA_PATH;
        File targetMediaDir = new File(targetMediaPath);
        if (!targetMediaDir.exists()) {
            return;
        }
        LogUtils.d(LOG_TAG, "notifyWxNoMedia clonePhone : " + clonePhone);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(targetMediaDir));
        context.sendBroadcast(scanIntent);
    }

    /**
     * Handles the main root first, then the clone root. Each gets a scan broadcast only if
     * createWxNoMedia reported a newly created file there.
     */
    public static void createWxNoMediaIfNeed(Context context) {
        if (context == null) {
            return;
        }
        boolean mainResult = createWxNoMedia(false);
        boolean cloneResult = createWxNoMedia(true);
        LogUtils.d(LOG_TAG, "createWxNoMediaIfNeed createWxNoMedia " + mainResult + "," + cloneResult);
        if (mainResult) {
            notifyWxNoMedia(context, false);
        }
        if (cloneResult) {
            notifyWxNoMedia(context, true);
        }
    }

    /**
     * Outside the new device flow, force-stops every package in the force-stop list for user 0. A
     * null list skips the loop.
     */
    public static void releaseBlacklistedResources() {
        if (!DeviceUtilCompat.getInstance().isNewDeviceFlow()) {
            if (RomUpdateListManager.getForceStopBlacklist() != null) {
                for (String packageName : RomUpdateListManager.getForceStopBlacklist()) {
                    ActivityManagerCompat.getInstance().forceStopPackage(packageName, 0, "release_resource");
                }
            }
        }
    }

    /**
     * True only when the packet's data is a TransferCommand that isTransferCommand accepts. A null
     * packet, null data or other data type gives false.
     */
    public static boolean isTransferCommandPacket(TransferPacket packet) {
        if (packet != null) {
            Object data = packet.getData();
            if (data != null && (data instanceof TransferCommand)) {
                TransferCommand command = (TransferCommand) data;
                return isTransferCommand(command);
            }
        }
        return false;
    }

    public static boolean isTransferCommand(TransferCommand command) {
        // Accepts only a command whose type is 21 or 22.
        return command != null && (command.getType() == 21 || command.getType() == 22);
    }
}
