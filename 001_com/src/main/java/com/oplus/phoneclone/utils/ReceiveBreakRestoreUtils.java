/*
 * Saves, step by step, what a phone-clone receive session has delivered, so that an interrupted
 * restore can be resumed. Everything is kept in one private SharedPreferences file. During
 * receiving, callers record the restore path, paired version, each plugin type with its backup
 * folder, each app package with its label, and finally the send-complete flag.
 * getReceiveRestoreData rebuilds a BreakRestoreData from those entries, keeping only items whose
 * files still exist, and clears everything if sending never completed. buildContinueRestoreIntent
 * wraps that data into an intent for ContinueRestoreProgressActivity, or returns null when there
 * is nothing to resume.
 */
package com.oplus.phoneclone.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.oplus.backuprestore.activity.restore.ContinueRestoreProgressActivity;
import com.oplus.backuprestore.common.utils.LogUtils;
import com.oplus.foundation.utils.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import app.backup.util.StoragePaths;

public class ReceiveBreakRestoreUtils {

    public static final String TAG = "PhoneCloneReceiveBreakRestoreUtils";
    public static final String PREF_NAME = "phone_clone_receive_restore_pref";
    public static final String KEY_SEND_COMPLETE = "phone_clone_receive_restore_send_complete";
    /**
     * Plugin and app entries use these prefixes followed by the type or package name, so each item
     * has its own key.
     */
    public static final String KEY_PLUGIN_TYPE_PREFIX = "phone_clone_receive_restore_plugin_type_";
    public static final String KEY_APP_PREFIX = "phone_clone_receive_restore_app_";
    public static final String KEY_RESTORE_PATH = "phone_clone_receive_restore_path";
    public static final String KEY_PAIRED_VERSION = "phone_clone_receive_restore_paired_version";

    /**
     * 添加app的接收信息
     *
     * @param context     上下文
     * @param packageName app包名
     * @param labelName   app名称
     */
    public static void addRestoreApp(Context context, String packageName, String labelName) {
        LogUtils.i(TAG, "addRestoreApp packageName:" + packageName + ",labelName:" + labelName);
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_APP_PREFIX + packageName, labelName);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later read in this process already sees the value.
        editor.apply();
    }

    /**
     * 添加插件的接收信息
     *
     * @param context    上下文
     * @param pluginType 插件类型
     * @param path       备份文件路径
     */
    public static void addRestorePluginType(Context context, String pluginType, String path) {
        LogUtils.i(TAG, "addRestorePluginType pluginType:" + pluginType + ",path =" + path);
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_PLUGIN_TYPE_PREFIX + pluginType, path);
        editor.apply();
    }

    /**
     * 清除全部信息
     *
     * @param context 上下文
     */
    public static void clearRestoreData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Also removes the send-complete flag, so getReceiveRestoreData will report no restore
        // point until it is set again.
        editor.clear();
        editor.apply();
    }

    /**
     * 根据断点信息构建继续恢复的Intent
     *
     * @param context 上下文
     * @return 断点不存在时返回null
     */
    public static Intent buildContinueRestoreIntent(@NonNull Context context) {
        // The type, app and APK lists go into one bundle under the BreakRestoreData keys. The
        // restore folder is sent as a separate folderName extra.
        BreakRestoreData breakRestoreData = getReceiveRestoreData(context);
        if (breakRestoreData != null) {
            String restorePath = breakRestoreData.getRestorePath();
            ArrayList<String> selectImportType = breakRestoreData.getTypes();
            ArrayList<String> appPackageList = breakRestoreData.getPackageNames();
            ArrayList<String> appLabelList = breakRestoreData.getLabels();
            ArrayList<String> appApkPathList = breakRestoreData.getApkPaths();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(BreakRestoreData.KEY_SELECTED_TYPE, selectImportType);
            bundle.putStringArrayList(BreakRestoreData.KEY_SELECTED_APP_PACKAGES, appPackageList);
            bundle.putStringArrayList(BreakRestoreData.KEY_SELECTED_APP_LABEL, appLabelList);
            bundle.putStringArrayList(BreakRestoreData.KEY_SELECTED_APK_PATH, appApkPathList);
            bundle.putString(BreakRestoreData.KEY_PAIRED_VERSION_EXTRA, breakRestoreData.getPairedVersion());
            Intent intent = new Intent(context, ContinueRestoreProgressActivity.class);
            intent.putExtra(BreakRestoreData.KEY_BREAK_RESTORE_DATA, bundle);
            intent.putExtra("folderName", restorePath);
            return intent;
        }
        return null;
    }

    /**
     * 获取断点信息
     *
     * @param context 上下文
     * @return BreakRestoreData  成功，null 数据不完整不进行断点
     */
    public static BreakRestoreData getReceiveRestoreData(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Map<String, ?> allEntries = sharedPreferences.getAll();
        ArrayList<String> selectedImportTypeList = new ArrayList<>();
        ArrayList<String> packageList = new ArrayList<>();
        ArrayList<String> labelList = new ArrayList<>();
        ArrayList<String> appApkPathList = new ArrayList<>();
        String restorePath = "";
        String pairedVersion = "";
        // Entries are used only after sending finished; without the flag everything is cleared and
        // null is returned, because restorePath stays empty.
        boolean sendComplete = sharedPreferences.getBoolean(KEY_SEND_COMPLETE, false);
        LogUtils.d(TAG, "getReceiveRestoreData sendComplete:" + sendComplete);
        if (sendComplete) {
            // Keys are matched with contains in this order: plugin type, app, restore path, paired
            // version. The send-complete key matches none of them and is skipped.
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                String key = entry.getKey();
                if (key.contains(KEY_PLUGIN_TYPE_PREFIX)) {
                    // Removing the prefix leaves the plugin type, for example a key with prefix
                    // plus "X" yields "X". The type is kept only if its recorded folder is an
                    // existing directory.
                    String itemType = key.replace(KEY_PLUGIN_TYPE_PREFIX, "");
                    String filePath = (String) entry.getValue();
                    if (isBackUpFileExist(filePath)) {
                        selectedImportTypeList.add(itemType);
                        LogUtils.d(TAG, "getReceiveRestoreData item types:" + itemType);
                    }
                } else if (key.contains(KEY_APP_PREFIX)) {
                    String packageName = key.replace(KEY_APP_PREFIX, "");
                    //更新apk路径
                    String labelName = (String) entry.getValue();
                    // The expected APK name is the package name plus .apk under the APK backup
                    // directory. That path goes through SessionWriteUtils.migrateApkSavePath, and
                    // the app is dropped if the resulting file is absent.
                    String oldApkPath = StoragePaths.INSTANCE.getApkBackupDir() + File.separator + packageName + ".apk";
                    String apkPath = SessionWriteUtils.migrateApkSavePath(oldApkPath);
                    if (isApkFileExist(apkPath)) {
                        packageList.add(packageName);
                        labelList.add(labelName);
                        appApkPathList.add(apkPath);
                        LogUtils.i(TAG, "getReceiveRestoreData item packageName:" + packageName + ",label =" + labelName);
                    }
                } else if (key.contains(KEY_RESTORE_PATH)) {
                    restorePath = (String) entry.getValue();
                    LogUtils.i(TAG, "getReceiveRestoreData restorePath:" + restorePath);
                } else if (key.contains(KEY_PAIRED_VERSION)) {
                    pairedVersion = (String) entry.getValue();
                }
            }
        } else {
            clearRestoreData(context);
        }
        // When at least one app survived, the type code 16 is added to the type list, so an
        // app-only session still has a non-empty type list.
        if (!packageList.isEmpty()) {
            selectedImportTypeList.add(String.valueOf(16));
        }
        //恢复路径和类型都不为空时才存在断点
        return TextUtils.isEmpty(restorePath) || selectedImportTypeList.isEmpty() ? null : new BreakRestoreData(restorePath, selectedImportTypeList, packageList, labelList, appApkPathList, pairedVersion);
    }

    /**
     * 判断apk备份全路径文件路径是否存在
     *
     * @param backupFilePath apk的备份路径
     * @return true 文件存在; false: 文件不存在
     */
    public static boolean isApkFileExist(String backupFilePath) {
        boolean isExist = false;
        if (!TextUtils.isEmpty(backupFilePath)) {
            File path = new File(backupFilePath);
            isExist = path.exists();
        }
        LogUtils.i(TAG, "isApkFileExist path:" + backupFilePath + ",result =" + isExist);
        return isExist;
    }

    /**
     * 查找对应类型的备份文件是否存在.
     *
     * @param backupFilePath 备份根目录路径
     * @return false: 不存在文件,没有返回备份信息; true: 存在文件，可以返回备份信息
     */
    public static boolean isBackUpFileExist(String backupFilePath) {
        // An existing but empty directory still gives true, because File.listFiles returns an
        // empty array there and null only when the directory cannot be listed.
        boolean isExitsFiles = false;
        if (!TextUtils.isEmpty(backupFilePath)) {
            File path = new File(backupFilePath);
            if (path.exists() && path.isDirectory()) {
                File[] filesArray = path.listFiles();
                isExitsFiles = filesArray != null;
            }
        }
        LogUtils.i(TAG, "isBackUpFileExist path:" + backupFilePath + ",result =" + isExitsFiles);
        return isExitsFiles;
    }

    /**
     * 移除app的接收信息
     *
     * @param context     上下文
     * @param packageName app包名
     */
    public static void removeRestoreApp(Context context, String packageName) {
        LogUtils.i(TAG, "removeRestoreApp path:" + packageName);
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(KEY_APP_PREFIX + packageName);
        editor.apply();
    }

    /**
     * 移除插件的接收信息
     *
     * @param context    上下文
     * @param pluginType 插件类型
     */
    public static void removeRestorePluginType(Context context, String pluginType) {
        LogUtils.d(TAG, "removeRestorePluginType pluginType:" + pluginType);
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(KEY_PLUGIN_TYPE_PREFIX + pluginType);
        editor.apply();
    }

    /**
     * pairedVersion must be non-null, because toVersionString is called on it; the stored string
     * is later returned unchanged by getPairedVersion.
     */
    public static void setRestorePairedVersion(Context context, Version pairedVersion) {
        LogUtils.i(TAG, "setRestorePairedVersion pairedVersion:" + pairedVersion);
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_PAIRED_VERSION, pairedVersion.toVersionString());
        editor.apply();
    }

    /**
     * 设置备份来源路径
     *
     * @param context    上下文
     * @param restorePath 备份来源路径
     */
    public static void setRestorePath(Context context, String restorePath) {
        LogUtils.i(TAG, "setRestorePath path:" + restorePath);
        if (!TextUtils.isEmpty(restorePath)) {
            // A path under the old backup root is stored rebased onto the current root, for
            // example oldRoot + "/a" becomes newRoot + "/a". An empty path is stored as it is,
            // which makes getReceiveRestoreData return null.
            if (restorePath.startsWith(StoragePaths.INSTANCE.getOldBackupRoot())) {
                restorePath = restorePath.replaceFirst(StoragePaths.INSTANCE.getOldBackupRoot(), StoragePaths.INSTANCE.getBackupRoot());
                LogUtils.i(TAG, "setRestorePath repath:" + restorePath);
            }
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_RESTORE_PATH, restorePath);
        editor.apply();
    }

    /**
     * 设置是否发送完成
     *
     * @param context      上下文
     * @param sendComplete true：发送完成; false: 未完成
     */
    public static void setSendComplete(Context context, boolean sendComplete) {
        LogUtils.d(TAG, "setSendComplete =:" + sendComplete);
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_SEND_COMPLETE, sendComplete);
        editor.apply();
    }
}
