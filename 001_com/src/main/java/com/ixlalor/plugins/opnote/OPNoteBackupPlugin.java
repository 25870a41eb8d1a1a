/*
 * Backs up the note app's data by asking that app, through ContentResolver.call on
 * NoteAppCompat.NOTES_URI, to write its notes to an XML file in a shared temporary folder and copy
 * its private files folder into a picture subfolder there, then copying the whole temporary folder
 * into a "Note" folder under the engine's backup root. The host is expected to call onCreate
 * first, which resolves the note app's uid and clears the temporary folder. onPreview and
 * onPrepare then fill mMaxCount from the app, and onPrepare creates the folder and an empty XML
 * file. onBackup does the copy, and onDestroy reports the result and deletes the temporary folder.
 * A uid of -1, meaning the app was not found, makes onPreview, onPrepare and onBackup work with a
 * count of zero and makes onDestroy report result 2.
 */
package com.ixlalor.plugins.opnote;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.compat.DataSizeUtils;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backuprestore.common.utils.FileUtils;
import com.oplus.backuprestore.common.utils.FileUtilsCompat;
import com.oplus.backuprestore.common.utils.LogUtils;
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat;
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat;
import com.oplus.backuprestore.compat.feature.FeatureCompat;

import java.io.File;

public class OPNoteBackupPlugin extends BackupPlugin {
    public static final String TAG = "OPNoteBackupPlugin";
    /**
     * -1 means not counted yet: onPrepare queries the app only while it is negative, while
     * onPreview queries every time. Every count sent to the host is clamped to at least 0.
     */
    private int mMaxCount = -1;//最大备份个数
    /**
     * Set in onPrepare only when the count is above zero, and used by onBackup as the copy
     * destination.
     */
    private String mBackupTargetPath;//备份文件夹路径
    private Context mContext;
    /**
     * Set by onPause and cleared by onContinue; onBackup reads it only once, at its start.
     */
    private boolean mIsPause;
    /**
     * Set by onCancel and never cleared; onDestroy reports result 3 for it ahead of any failure.
     */
    private boolean mIsCancel;
    /**
     * When true, created folders and files get explicit permissions with the note app's uid and
     * the fixed values passed alongside it.
     */
    private boolean mFuseEnable;
    private ContentResolver mContentResolver;
    /**
     * -1 until onCreate finds the note app, and it stays -1 if the app is not installed.
     */
    private int mNoteUid = -1;
    /**
     * Set when onBackup throws, or when it skips work while there was something to back up;
     * onDestroy then reports result 2 and a completed count of 0.
     */
    private boolean mBackupFailed;
    /**
     * The restore plugin uses the same folder, and both plugins delete it at creation or
     * preparation and again on destroy.
     */
    private static final String BACKUP_TEMP_PATH = "/storage/emulated/0/Android/data/com.ixlalor.note/BackupTmpData";


    @Override
    public void onBackup(Bundle bundle) {
        LogUtils.v(TAG, "onBackup, bundle = " + bundle);
        // With no note app there is nothing to copy; zeroing the count makes onDestroy report a
        // max of 0.
        if (mNoteUid == -1) {
            LogUtils.d(TAG, "onBackup, mNoteUid invalid ,return");
            mMaxCount = 0;
            return;
        }
        try {
            // Pause and cancel are checked only here, so a pause or cancel that arrives after this
            // point does not stop the copy.
            if (mMaxCount > 0 && !mIsCancel && !mIsPause) {
                File file = new File(BACKUP_TEMP_PATH, "OnePlusNote.xml");
                Bundle bundle1 = new Bundle();
                bundle1.putString("KEY_BACKUP_FILENAME", file.getAbsolutePath());
                //向App发送备份请求
                mContentResolver.call(NoteAppCompat.NOTES_URI, "METHOD_BACKUP", null, bundle1);
                File pictureFolder = new File(BACKUP_TEMP_PATH, "picture");
                //创建文件夹
                if (!pictureFolder.exists()) {
                    // The temporary folder is created before the picture folder inside it, and the
                    // same fixed values and note uid are passed for each level.
                    FileUtils.mkdirWithPermission(new File(BACKUP_TEMP_PATH),mFuseEnable,1528,mNoteUid,1078);
                    FileUtils.mkdirWithPermission(pictureFolder,mFuseEnable,1528,mNoteUid,1078);
                }
                String picpath = pictureFolder.getAbsolutePath();
                Bundle noteFolder = new Bundle();
                noteFolder.putString("KEY_COPY_FOLDER_SRC", "/data/user/0/com.ixlalor.note/files");
                noteFolder.putString("KEY_COPY_FOLDER_DES", picpath);
                LogUtils.debugPath(TAG, "onBackup , notify note to backup " + "/data/user/0/com.ixlalor.note/files" + " -> " + picpath);
                // The plugin only passes source and destination paths; the note app does the copy
                // of its private files folder into the picture folder.
                mContentResolver.call(NoteAppCompat.NOTES_URI, "METHOD_COPY_FOLDER", null, noteFolder);
                // With FUSE the permissions are applied again over the whole temporary tree, which
                // covers the files the app has just written.
                if(mFuseEnable){
                    FileUtils.setPermissionRecursively(new File(BACKUP_TEMP_PATH),1528,mNoteUid,1078);
                }
                LogUtils.debugPath(TAG, "onBackup , copyFolder :" + BACKUP_TEMP_PATH + " -> " + mBackupTargetPath);
                // Copies both the XML file and the picture folder into the target path chosen in
                // onPrepare.
                com.oplus.backup.sdk.v2.utils.FileUtils.copyFolder(BACKUP_TEMP_PATH, mBackupTargetPath);
                Bundle bundleOnbackup = new Bundle();
                // Progress is reported in a single step with max equal to completed; with 12 notes
                // the host sees 12 of 12.
                ProgressHelper.putMaxCount(bundleOnbackup, mMaxCount);
                ProgressHelper.putCompletedCount(bundleOnbackup, mMaxCount);
                getBRPluginHandler().updateProgress(bundleOnbackup);
            } else {
                LogUtils.w(TAG, "onBackup do nothing , mMaxCount:" + mMaxCount + " , mIsCancel:" + mIsCancel + ", mIsPause:" + mIsPause);
                // Skipping counts as a failure only when there was data. With a count of 0, or -1
                // after both count queries failed, the flag stays false and onDestroy reports
                // result 1 with 0 of 0.
                mBackupFailed = mMaxCount > 0;
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "onBackup, exception: " + e.getMessage() + " , " + LogUtils.formatStackTrace(TAG, e.getStackTrace()));
            // Any exception thrown by the provider calls or the copies lands here, and the
            // temporary folder is kept until onDestroy deletes it.
            mBackupFailed = true;
        }
    }

    @Override
    public void onCancel(Bundle bundle) {
        LogUtils.d(TAG, "onCancel, bundle = " + bundle);
        mIsCancel = true;
    }

    @Override
    public void onContinue(Bundle bundle) {
        LogUtils.d(TAG, "onContinue, bundle = " + bundle);
        mIsPause = false;
    }

    @Override
    public void onCreate(Context context, BRPluginHandler brPluginHandler, BREngineConfig brEngineConfig) {
        super.onCreate(context, brPluginHandler, brEngineConfig);
        LogUtils.d(TAG, "onCreate");
        mContext = context;
        mContentResolver = mContext.getContentResolver();
        // 获取便签的uid
        ApplicationInfo info = PackageManagerCompat.getInstance().getApplicationInfo2("com.ixlalor.note", 0);
        // A missing package gives null info, which leaves the uid at -1 and disables every later
        // step.
        mNoteUid = info != null ? info.uid : -1;
        //删除文件夹
        com.oplus.backup.sdk.v2.utils.FileUtils.deleteFileOrFolder(new File(BACKUP_TEMP_PATH));
        mFuseEnable = FeatureCompat.getInstance().isFuseSupported();
        LogUtils.i(TAG, "onCreate isFuseEnable " + mFuseEnable + ", noteUid:" + mNoteUid);
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        LogUtils.d(TAG, "onDestroy, bundle = " + bundle);
        Bundle result = new Bundle();
        // Result 2 when the app is absent or nothing was backed up, 3 on cancel, otherwise 1;
        // counts are clamped so an uncounted -1 is reported as 0.
        if (mNoteUid == -1) {
            ProgressHelper.putBRResult(result, 2);
        } else {
            ProgressHelper.putBRResult(result, mIsCancel ? 3 : (mBackupFailed ? 2 : 1));
        }
        ProgressHelper.putMaxCount(result, Math.max(mMaxCount, 0));
        // After a failure the completed count is 0; otherwise it matches the clamped max, for
        // example 5 of 5.
        ProgressHelper.putCompletedCount(result, mBackupFailed ? 0 : Math.max(mMaxCount, 0));
        //删除临时文件夹
        com.oplus.backup.sdk.v2.utils.FileUtils.deleteFileOrFolder(new File(BACKUP_TEMP_PATH));
        LogUtils.d(TAG, "onDestroy =" + result);
        return result;
    }

    @Override
    public void onPause(Bundle bundle) {
        LogUtils.d(TAG, "onPause, bundle = " + bundle);
        mIsPause = true;
    }

    /**
     * Queries the count only if onPreview has not already stored one. It then prepares the
     * temporary folder and XML file only when there is data, and reports the count clamped to 0.
     */
    @Override
    public Bundle onPrepare(Bundle bundle) {
        LogUtils.d(TAG, "onPrepare, bundle = " + bundle);
        Bundle prepareBundle = new Bundle();
        if (mNoteUid == -1) {
            LogUtils.d(TAG, "onPrepare, mNoteUid invalid  ,return");
            mMaxCount = 0;
            ProgressHelper.putMaxCount(prepareBundle, mMaxCount);
            return prepareBundle;
        }
        if (mMaxCount < 0) {
            Bundle result = null;
            try {
                // A failing call is only logged, which leaves mMaxCount at -1 and makes the method
                // report 0 and prepare nothing.
                result = mContentResolver.call(NoteAppCompat.NOTES_URI, "METHOD_BACKUP_COUNT", null, null);
            } catch (Exception e) {
                LogUtils.e(TAG, "onPrepare call " + "METHOD_BACKUP_COUNT" + " exception: " + e.getMessage() + " , " + LogUtils.formatStackTrace(TAG, e.getStackTrace()));
            }
            if (result != null) {
                // Bundle.getInt returns 0 when the key is missing, which also leaves nothing to
                // prepare.
                mMaxCount = result.getInt("KEY_BACKUP_COUNT");
            }
        }
        //无备份数据就不创建文件夹啦
        if (mMaxCount > 0) {
            mBackupTargetPath = new File(getBREngineConfig().getBackupRootPath(), "Note").getAbsolutePath();
            //如果临时文件夹不存在就创建
            File backupPath = new File(BACKUP_TEMP_PATH);
            if (!backupPath.exists()) {
                // The mkdir result is only logged, and preparation goes on even if it failed.
                final boolean mkdir = FileUtils.mkdirWithPermission(backupPath, mFuseEnable, 1528, mNoteUid, 1078);
                LogUtils.i(TAG, "onPrepare mkdir result:" + mkdir);
            }
            //backup到这个路径中
            final File backupFileXml = new File(BACKUP_TEMP_PATH, "OnePlusNote.xml");
            if (!backupFileXml.exists()) {
                try {
                    // Creates the empty file that onBackup later passes to the app as the place to
                    // write its notes.
                    final boolean newFile = backupFileXml.createNewFile();
                    LogUtils.i(TAG, "onPrepare , createNewFile result:" + newFile);
                }catch (Exception e){
                    LogUtils.w(TAG, "onPrepare():create file failed " + e.getMessage() + " , " + LogUtils.formatStackTrace(TAG, e.getStackTrace()));
                }
            }
            if (mFuseEnable) {
                // Gives the new XML file the note app's uid as well, alongside the fixed values
                // used for the folders.
                FileUtilsCompat.getInstance().setPermissions(backupFileXml.getAbsolutePath(), 1528, mNoteUid, 1078);
            }
        }
        ProgressHelper.putMaxCount(prepareBundle, Math.max(mMaxCount, 0));
        return prepareBundle;
    }

    /**
     * Always asks the app for a fresh count and keeps the earlier mMaxCount if the call fails or
     * returns null. It then reports either the size the app gives or an estimate based on the
     * count.
     */
    @Override
    public Bundle onPreview(Bundle bundle) {
        LogUtils.d(TAG, "onPreview, bundle = " + bundle);
        Bundle prepareBundle = new Bundle();
        if (mNoteUid == -1) {
            LogUtils.d(TAG, "onPreview, mNoteUid invalid  ,return");
            ProgressHelper.putMaxCount(prepareBundle, 0);
            ProgressHelper.putPreviewDataSize(prepareBundle, 0);
            return prepareBundle;
        }
        //获取个数信息，onBackup的时候直接拿来用。
        Bundle result = null;
        try {
            result = mContentResolver.call(NoteAppCompat.NOTES_URI, "METHOD_BACKUP_COUNT", null, null);
        } catch (Exception e) {
            LogUtils.e(TAG, "OPNoteBackupPlugin" + " call " + "METHOD_BACKUP_COUNT" + " exception: " + e.getMessage() + " , " + LogUtils.formatStackTrace(TAG, e.getStackTrace()));
        }
        if (result != null) {
            mMaxCount = result.getInt("KEY_BACKUP_COUNT");
        }
        ProgressHelper.putMaxCount(prepareBundle, Math.max(mMaxCount, 0));
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // A NameNotFoundException leaves packageInfo null, which leads to the estimated size
            // below.
            packageInfo = packageManager.getPackageInfo("com.ixlalor.note", 0);
            LogUtils.v(TAG, "info.versionCode = " + packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "OPNoteBackupPlugin" + " getPackageInfo exception: " + e.getMessage() + " , " + LogUtils.formatStackTrace(TAG, e.getStackTrace()));
        }
        // From version code 650 on, the app is asked for the data size. A failed call or null
        // result reports a size of 0, and a missing key reads as 0 as well.
        if (packageInfo != null && (packageInfo.versionCode >= 650)) {
            result = null;
            try {
                result = mContentResolver.call(NoteAppCompat.NOTES_URI, "METHOD_RESTORE_SIZE", null, null);
            } catch (Exception e) {
                LogUtils.e(TAG, "OPNoteBackupPlugin" + " call " + "METHOD_BACKUP_SIZE" + " exception: " + e.getMessage() + " , " + LogUtils.formatStackTrace(TAG, e.getStackTrace()));
            }
            if (result != null) {
                long size = result.getLong("KEY_RESTORE_TOTAL_SIZE");
                ProgressHelper.putPreviewDataSize(prepareBundle, size);
            } else {
                ProgressHelper.putPreviewDataSize(prepareBundle, 0);
            }
        } else {
            // Older or unknown app versions get a size estimated by DataSizeUtils from the fixed
            // value 272 and the clamped note count.
            ProgressHelper.putPreviewDataSize(prepareBundle, DataSizeUtils.estimateSize(272, Math.max(mMaxCount, 0)));
        }
        LogUtils.i(TAG, "onPreview , maxCount:" + mMaxCount);
        return prepareBundle;
    }
}
