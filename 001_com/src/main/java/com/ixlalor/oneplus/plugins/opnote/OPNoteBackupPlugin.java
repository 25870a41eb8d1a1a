/*
 * Backs up notes by asking the note app's content provider at NoteAppCompat.NOTES_URI to do the
 * work through named call methods, instead of reading notes directly. onPreview and onPrepare
 * fetch the note count into mMaxCount. onPrepare also creates the XML target file and stores its
 * path in mBackupFileName. onBackup then has the provider write that file and copy a folder of
 * pictures into the backup path. onBackup does nothing unless onPrepare has run and found a
 * positive count. The pause and cancel flags are only checked at the start of onBackup. onDestroy
 * turns the counters and the cancel flag into the result bundle.
 */
package com.ixlalor.oneplus.plugins.opnote;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.coloros.changeover.msg.UsvSession;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.common.utils.Log;
import com.ixlalor.backup.sdk.v2.compat.DataSizeUtils;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;

import java.io.File;

public class OPNoteBackupPlugin extends BackupPlugin {
    public static final String TAG = "OPNoteBackupPlugin";
    public Context mContext;
    public ContentResolver mContentResolver;

    /**
     * Set by onPause and cleared by onContinue. It is read only at the start of onBackup, so it
     * cannot stop a backup that is already under way.
     */
    public boolean mIsPause;
    public boolean mIsCancel;
    public boolean mIsChangeOver; // true when the backup source is a phone clone
    /**
     * Full path of the XML file made in onPrepare; for example, path "/x" gives
     * "/x/OnePlusNote.xml". It stays null when the count was not positive.
     */
    public String mBackupFileName;
    /**
     * -1 means the count has not been fetched yet. onPrepare only queries the provider while the
     * value is negative, and every count reported to the host clamps it to at least 0.
     */
    public int mMaxCount = -1;
    /**
     * Stays 0 unless onBackup runs through to its end.
     */
    public int mCompletedCount = 0;

    @Override
    public void onBackup(Bundle params) {
        Logger.d(TAG, "onBackup, bundle = " + params);

        // For a clone source, this sleeps in up to three 5-second rounds (15 s at most) until the
        // clone session reports a connection. The backup goes on whether or not the session ever
        // connected.
        if (mIsChangeOver) {
            // Wait for the clone connection, up to three tries
            Context context = getContext();
            UsvSession manager = CloneManagerFactory.create(context, "PloneClone", 0).getSession();
            for (int i = 0; i < 3; i++) {
                try {
                    Thread.sleep(5 * 1000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (manager.isConnected()) {
                    Logger.info(TAG, "messageManager.isConnected() true");
                    break;
                }
                else {
                    Logger.info(TAG, "messageManager.isConnected() false");
                }
            }
        }
        try {
            // A count of 0 or -1, or a cancel or pause before this point, skips both provider
            // calls.
            if (mMaxCount > 0 && mIsCancel == false && mIsPause == false) {
                Bundle bundle2 = new Bundle();
                bundle2.putString("KEY_BACKUP_FILENAME", mBackupFileName);
                // The provider writes the notes into mBackupFileName, and the bundle it returns is
                // ignored.
                mContentResolver.call(NoteAppCompat.NOTES_URI, "METHOD_BACKUP", null, bundle2);
                Bundle resultBundle = new Bundle();
                BRListener.ProgressConstants.Helper.putMaxCount(resultBundle, mMaxCount);
                // Progress is reported as complete here, before the pictures are copied.
                BRListener.ProgressConstants.Helper.putCompletedCount(resultBundle, mMaxCount);
                getBRPluginHandler().updateProgress(resultBundle);
                String filePath = params.getString("path");

                File mediaFile = new File(filePath + File.separator + "picture/");
                if(!mediaFile.exists()) {
                    mediaFile.mkdirs();
                }

                // For example, path "/x" becomes "/x/picture/", the folder created just above,
                // which serves as the copy destination.
                filePath += File.separator + "picture/";
                Bundle bundle_media = new Bundle();
                bundle_media.putString("KEY_COPY_FOLDER_SRC", "/data/user/0/com.ixlalor.note/files");
                bundle_media.putString("KEY_COPY_FOLDER_DES", filePath);
                mContentResolver.call(NoteAppCompat.NOTES_URI, "METHOD_COPY_FOLDER", null, bundle_media);
                mCompletedCount = mMaxCount;
            }
            else {
                Logger.w(TAG, "onBackup mWriter ==null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
        Logger.d(TAG, "onCreate");
        mContext = context;
        mContentResolver = mContext.getContentResolver();
    }

    @Override
    public Bundle onDestroy(Bundle params) {
        Logger.d(TAG, "onDestroy, bundle = " + params);

        Bundle res = new Bundle();
        // Result 3 for a cancelled run, 2 when fewer notes were backed up than counted, 1 otherwise.
        BRListener.ProgressConstants.Helper.putBRResult(res, mIsCancel ? 3 : (mCompletedCount < mMaxCount ? 2 : 1));
        // For example, an unknown count (-1) with nothing completed gives 0 < -1, which is false,
        // so the result is 1 and the reported count is clamped to 0.
        BRListener.ProgressConstants.Helper.putMaxCount(res, mMaxCount < 0 ? 0 : mMaxCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(res, mCompletedCount);
        Logger.d(TAG, "onDestroy =" + res);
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
        // The source is read from the nested "config" bundle, and it decides whether onBackup
        // waits for the clone connection.
        mIsChangeOver = "PloneClone".equals(new BREngineConfig(params.getBundle("config")).getSource());

        // Skips the query when onPreview has already stored a count; a failed or null call leaves
        // the value at -1.
        if (mMaxCount < 0) {
            Bundle result = null;
            try {
                result = mContentResolver.call(NoteAppCompat.NOTES_URI, "METHOD_BACKUP_COUNT", null, null);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            if (result != null) {
                mMaxCount = result.getInt("KEY_BACKUP_COUNT");
            }
        }

        // With no positive count, no file is made and mBackupFileName stays null, so onBackup
        // later skips.
        if (mMaxCount > 0) {
            String filePath = params.getString("path");
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }

            filePath += File.separator + "OnePlusNote.xml";
            File backupFile = new File(filePath);
            if (!backupFile.exists()) {
                try {
                    // A failure here is only logged, and mBackupFileName is still set to the path.
                    backupFile.createNewFile();
                } catch (Exception ex) {
                    Log.e(TAG, "onPrepare():create file failed");
                }
            }
            mBackupFileName = filePath;
        }

        Bundle bundle = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, mMaxCount < 0 ? 0 : mMaxCount);
        return bundle;
    }

    @Override
    public Bundle onPreview(Bundle params) {
        Logger.d(TAG, "onPreview, bundle = " + params);
        Bundle retBundle = null;
        try {
            // Unlike onPrepare, this re-queries the count every time it is called.
            retBundle = mContentResolver.call(NoteAppCompat.NOTES_URI, "METHOD_BACKUP_COUNT", null, null);
        }catch (Exception e) {
            Logger.error(TAG, "OPNoteBackupPlugin call occour exception");
            e.printStackTrace();
        }

        if (retBundle != null) {
            mMaxCount = retBundle.getInt("KEY_BACKUP_COUNT");
        }

        Bundle bundle = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, mMaxCount < 0 ? 0 : mMaxCount);

        PackageManager pm = mContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo("com.ixlalor.note", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Logger.verbose(TAG, "info.versionCode = " + (info != null ? Integer.valueOf(info.versionCode) : null));
        // If the note app is missing or its versionCode is below 650, the size is estimated from
        // the count through DataSizeUtils with the constant 272. Otherwise the provider is asked
        // for the real total size.
        if (info == null || info.versionCode < 650) {
            BRListener.ProgressConstants.Helper.putPreviewDataSize(bundle, DataSizeUtils.estimateSize(272, mMaxCount < 0 ? 0 : mMaxCount));
        } else {
            retBundle = null;
            try {
                retBundle = mContentResolver.call(NoteAppCompat.NOTES_URI, "METHOD_RESTORE_SIZE", null, null);
            }catch (Exception e) {
                Logger.error(TAG, "OPNoteBackupPlugin call occour exception");
                e.printStackTrace();
            }

            if (retBundle != null) {
                long dataSize = retBundle.getLong("KEY_RESTORE_TOTAL_SIZE");
                BRListener.ProgressConstants.Helper.putPreviewDataSize(bundle, dataSize);
            } else {
                // A failed size call reports a size of 0.
                BRListener.ProgressConstants.Helper.putPreviewDataSize(bundle, 0L);
            }
        }

        return bundle;
    }
}
