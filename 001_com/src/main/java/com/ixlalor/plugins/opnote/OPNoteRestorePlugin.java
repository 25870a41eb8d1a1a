/*
 * Restores note data by copying the backup's "Note" folder from the engine's restore root into the
 * temporary folder shared with the backup plugin, with the note app's uid applied. It then asks
 * the note app, through ContentResolver.call on NoteAppCompat.NOTES_URI, to count the notes, copy
 * the pictures into its files folder and import the XML. onCreate resolves the uid and FUSE flag;
 * onPrepare clears the temporary folder, copies into it and stores the app's count; onRestore does
 * the import; onDestroy reports the result and deletes the temporary folder. Pause and cancel are
 * read only at the start of onRestore, and a uid of -1 skips both preparation and restore.
 */
package com.ixlalor.plugins.opnote;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.utils.FileUtils;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin;
import com.ixlalor.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backuprestore.common.utils.LogUtils;
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat;
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat;
import com.oplus.backuprestore.compat.feature.FeatureCompat;

import java.io.File;

public class OPNoteRestorePlugin extends RestorePlugin {
    public static final String TAG = "OPNoteRestorePlugin";
    private String mRestoreFromPath;//向备份文件夹路径请求数据
    /**
     * Left at 0 when the count call fails or returns nothing, in which case onRestore does nothing
     * and onDestroy reports 0 of 0.
     */
    private int mBackupMaxCount;//最大恢复个数
    /**
     * Set in onPrepare and passed to the app again by onRestore, so onPrepare has to run first.
     */
    private String mBackupNoteXmlPath;
    private boolean mIsCancel = false;
    private boolean mIsPause = false;
    private Context mContext;
    private boolean mFuseEnable;
    private ContentResolver mContentResolver;
    private int mNoteUid = -1;
    /**
     * Set only when onRestore throws; skipping for pause, cancel or a zero count leaves it false.
     */
    private boolean mRestoreFailed;
    private static final String BACKUP_TEMP_PATH = "/storage/emulated/0/Android/data/com.ixlalor.note/BackupTmpData";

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
        mContext = context;
        mContentResolver = mContext.getContentResolver();
        ApplicationInfo info = PackageManagerCompat.getInstance().getApplicationInfo2("com.ixlalor.note", 0);
        mNoteUid = info != null ? info.uid : -1;
        mFuseEnable = FeatureCompat.getInstance().isFuseSupported();
        LogUtils.d(TAG, "onCreate , mFuseEnable " + mFuseEnable + ", mNoteUid "+ mNoteUid);
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        LogUtils.d(TAG, "onDestroy, bundle = " + bundle);
        Bundle destroyBundle = new Bundle();
        // Same result codes as backup: 2 app absent or restore failed, 3 cancelled, 1 otherwise,
        // with completed set to 0 after a failure and equal to max otherwise.
        if (mNoteUid == -1) {
            ProgressHelper.putBRResult(destroyBundle, 2);
        } else {
            ProgressHelper.putBRResult(destroyBundle, mIsCancel ? 3 : (mRestoreFailed ? 2 : 1));
        }
        // The count is reported as the app returned it, and it is zero whenever onPrepare never
        // stored one.
        ProgressHelper.putMaxCount(destroyBundle, mBackupMaxCount);
        ProgressHelper.putCompletedCount(destroyBundle, mRestoreFailed ? 0 : mBackupMaxCount);
        FileUtils.deleteFileOrFolder(new File(BACKUP_TEMP_PATH));
        return destroyBundle;
    }

    @Override
    public void onPause(Bundle bundle) {
        LogUtils.d(TAG, "onPause, bundle = " + bundle);
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        LogUtils.d(TAG, "onPrepare, bundle = " + bundle);
        Bundle prepareBundle = new Bundle();
        if (mNoteUid == -1) {
            LogUtils.w(TAG, "onPrepare noteUid is invalid , return");
            mBackupMaxCount = 0;
            ProgressHelper.putMaxCount(prepareBundle, mBackupMaxCount);
            return prepareBundle;
        }
        final File restorePath = new File(BACKUP_TEMP_PATH);
        // Clears the temporary folder first, so nothing from an earlier backup or restore mixes
        // with the copied data.
        FileUtils.deleteFileOrFolder(restorePath);
        mRestoreFromPath = new File(getBREngineConfig().getRestoreRootPath(), "Note").getAbsolutePath();
        //copy还原文件至临时目录
        LogUtils.debugPath(TAG, "onPrepare copyFolderAndSetPermission " + mRestoreFromPath + " -> " + BACKUP_TEMP_PATH + " , uid:" + mNoteUid);
        // Copies the backup folder into the temporary folder and applies the note app's uid and
        // the FUSE flag as it copies.
        com.oplus.backuprestore.common.utils.FileUtils.copyFolderAndSetPermission(mRestoreFromPath, BACKUP_TEMP_PATH, false, mNoteUid, 1078, mFuseEnable);
        mBackupNoteXmlPath = new File(BACKUP_TEMP_PATH, "OnePlusNote.xml").getAbsolutePath();
        Bundle restoreArgs = new Bundle();
        restoreArgs.putString("KEY_RESTORE_FILENAME", mBackupNoteXmlPath);
        Bundle result = null;
        try {
            // The app reads the XML file at KEY_RESTORE_FILENAME to count the notes it holds.
            result = mContentResolver.call(NoteAppCompat.NOTES_URI, "METHOD_RESTORE_COUNT", null, restoreArgs);
        } catch (Exception e) {
            LogUtils.e(TAG, "onPrepare call " + "METHOD_RESTORE_COUNT" + " exception: " + e.getMessage() + " , " + LogUtils.formatStackTrace(TAG, e.getStackTrace()));
        }
        if (result != null) {
            // Bundle.getInt reads 0 when the key is missing.
            mBackupMaxCount = result.getInt("KEY_RESTORE_COUNT");
        }
        ProgressHelper.putMaxCount(prepareBundle, mBackupMaxCount);
        return prepareBundle;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        LogUtils.d(TAG, "onPreview, bundle = " + bundle);
        // No preview data is offered for restore.
        return null;
    }

    @Override
    public void onRestore(Bundle bundle) {
        LogUtils.d(TAG, "onRestore, bundle = " + bundle);
        if (mNoteUid == -1) {
            LogUtils.w(TAG, "onRestore noteUid is invalid , return");
            return;
        }
        try {
            // Checked once, so a pause or cancel that arrives after this point does not stop the
            // restore.
            if (mBackupMaxCount > 0 && !mIsCancel && !mIsPause) {
                File pictures = new File(BACKUP_TEMP_PATH, "picture");
                String picPath = pictures.getAbsolutePath();
                Bundle pictureFolder = new Bundle();
                pictureFolder.putString("KEY_COPY_FOLDER_SRC", picPath);
                pictureFolder.putString("KEY_COPY_FOLDER_DES", "/data/user/0/com.ixlalor.note/files");
                // Pictures are copied back into the app's files folder before the notes themselves
                // are imported from the XML file.
                mContentResolver.call(NoteAppCompat.NOTES_URI, "METHOD_COPY_FOLDER", null, pictureFolder);
                Bundle bundleOnRestore = new Bundle();
                bundleOnRestore.putString("KEY_RESTORE_FILENAME", mBackupNoteXmlPath);
                mContentResolver.call(NoteAppCompat.NOTES_URI, "METHOD_RESTORE", null, bundleOnRestore);
                Bundle bundle2 = new Bundle();
                // Reports all notes done in one step, for example 8 of 8, because the app call
                // gives no progress of its own.
                ProgressHelper.putMaxCount(bundle2, mBackupMaxCount);
                ProgressHelper.putCompletedCount(bundle2, mBackupMaxCount);
                getBRPluginHandler().updateProgress(bundle2);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "onRestore exception: " + e.getMessage() + " , " + LogUtils.formatStackTrace(TAG, e.getStackTrace()));
            // Any exception from the provider calls marks the restore as failed, so onDestroy
            // reports result 2, unless the restore was cancelled, with 0 completed.
            mRestoreFailed = true;
        }
    }
}
