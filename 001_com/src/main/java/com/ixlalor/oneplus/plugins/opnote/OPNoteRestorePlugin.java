/*
 * Restores notes by handing the backup's XML file and picture folder back to the note app's
 * content provider through named call methods. onPrepare builds the XML path from the given folder
 * and asks the provider how many notes that file holds. onRestore then has the provider restore
 * the file and copy the picture folder into a fixed files folder. Both steps rewrite
 * "Backup/ChangeOver" to "opbackup/ChangeOver" in the path when
 * CheckUtils.isPairedSupportRootPathOPBackup() returns false. onDestroy reports a cancel, a thrown
 * provider call, or success.
 */
package com.ixlalor.oneplus.plugins.opnote;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.backuprestore.compat.brplugin.NoteAppCompat;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.io.File;

public class OPNoteRestorePlugin extends RestorePlugin {
    public static final String TAG = "OPNoteRestorePlugin";
    /**
     * Stays 0 if the count call fails or returns null, and then onRestore does nothing.
     */
    public int mBackupMaxCount;
    public String mBackupFileName;
    public ContentResolver mContentResolver;
    public Context mContext;
    public boolean mIsCancel = false;
    public boolean mIsPause = false;
    /**
     * Set only when a provider call in onRestore throws.
     */
    private boolean mIsRestoreFailed = false;

    @Override
    public void onCancel(Bundle params) {
        Logger.d(TAG, "onCancel, bundle = " + params);
        mIsCancel = true;
    }

    @Override
    public void onContinue(Bundle params) {
        Logger.d(TAG, "onContinue, bundle = " + params);
        mIsPause = false;
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler) {
        super.onCreate(context, handler);
        mContext = context;
        mContentResolver = mContext.getContentResolver();
        Logger.d(TAG, "onCreate");
    }

    @Override
    public Bundle onDestroy(Bundle params) {
        Logger.d(TAG, "onDestroy, bundle = " + params);
        Bundle res = new Bundle();
        // 3 when cancelled, 2 when onRestore threw, and 1 otherwise, matching the backup plugin's
        // codes.
        BRListener.ProgressConstants.Helper.putBRResult(res, mIsCancel ? 3 : (mIsRestoreFailed ? 2 : 1));
        // The restore count is reported as fully completed unless a provider call in onRestore
        // failed.
        BRListener.ProgressConstants.Helper.putMaxCount(res, mBackupMaxCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(res, mIsRestoreFailed ? 0 : mBackupMaxCount);
        return res;
    }

    @Override
    public void onPause(Bundle params) {
        Logger.d(TAG, "onPause, bundle = " + params);
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle params) {
        Logger.d(TAG, "onPrepare, bundle = " + params);
        mBackupFileName = params.getString("path") + File.separator + "OnePlusNote.xml";
        if (!CheckUtils.isPairedSupportRootPathOPBackup() && !TextUtils.isEmpty(mBackupFileName)) {
            // For example, "/s/Backup/ChangeOver/n/OnePlusNote.xml" becomes
            // "/s/opbackup/ChangeOver/n/OnePlusNote.xml".
            mBackupFileName = mBackupFileName.replace("Backup/ChangeOver", "opbackup/ChangeOver");
        }
        Log.i(TAG, "onPrepare backupFilePath = " + mBackupFileName);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_RESTORE_FILENAME", mBackupFileName);

        Bundle retBundle = null;
        try {
            // The provider reads the named file to count the notes. If the call fails, the earlier
            // count is kept.
            retBundle = mContentResolver.call(NoteAppCompat.NOTES_URI, "METHOD_RESTORE_COUNT", null, bundle);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (retBundle != null) {
            mBackupMaxCount = retBundle.getInt("KEY_RESTORE_COUNT");
        }
        Bundle bundle1 = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(bundle1, mBackupMaxCount);
        return bundle1;
    }

    @Override
    public Bundle onPreview(Bundle params) {
        Logger.d(TAG, "onPreview, bundle = " + params);
        // The restore side provides no preview data.
        return null;
    }

    @Override
    public void onRestore(Bundle params) {
        Logger.d(TAG, "onRestore, bundle = " + params);
        try {
            // Pause and cancel are only checked here, so they cannot interrupt the provider calls
            // once they have started.
            if (mBackupMaxCount > 0 && mIsCancel == false && mIsPause == false) {
                Bundle bundle_one = new Bundle();
                bundle_one.putString("KEY_RESTORE_FILENAME", mBackupFileName);
                mContentResolver.call(NoteAppCompat.NOTES_URI, "METHOD_RESTORE", null, bundle_one);
                Bundle resultBundle = new Bundle();
                BRListener.ProgressConstants.Helper.putMaxCount(resultBundle, mBackupMaxCount);
                BRListener.ProgressConstants.Helper.putCompletedCount(resultBundle, mBackupMaxCount);
                // Full progress is reported before the pictures are copied.
                getBRPluginHandler().updateProgress(resultBundle);

                String filePath = params.getString("path");
                // The same rewrite as in onPrepare, so the notes file and the picture folder come
                // from the same tree.
                if (!CheckUtils.isPairedSupportRootPathOPBackup() && !TextUtils.isEmpty(filePath)) {
                    filePath = filePath.replace("Backup/ChangeOver", "opbackup/ChangeOver");
                }

                // The "picture/" subfolder is the one the backup plugin filled, and the copy runs
                // the other way, from the backup into the files folder.
                filePath += File.separator + "picture/";
                Bundle bundle_media = new Bundle();
                bundle_media.putString("KEY_COPY_FOLDER_SRC", filePath);
                bundle_media.putString("KEY_COPY_FOLDER_DES", "/data/user/0/com.ixlalor.note/files");
                mContentResolver.call(NoteAppCompat.NOTES_URI, "METHOD_COPY_FOLDER", null, bundle_media);
            }
        } catch (Exception e) {
            // A failure in either call marks the whole restore as failed, and onDestroy then
            // reports 0 completed.
            mIsRestoreFailed = true;
            e.printStackTrace();
        }
    }
}
