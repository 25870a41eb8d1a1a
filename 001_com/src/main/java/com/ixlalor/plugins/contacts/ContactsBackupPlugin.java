/*
 * Backs up the device's contacts into one vCard file. onPreview or onPrepare, whichever runs first
 * and succeeds, queries the contacts provider with an account filter, hands the cursor to a
 * VCardComposer and records the entry count. onPrepare also opens Contact/contact.vcf under the
 * backup root. onBackup then pulls entries one at a time, writes them as UTF-8 and reports
 * progress. The host's onPause, onContinue and onCancel calls steer that loop through shared flags
 * and mLock, and onDestroy releases the composer, cursor and stream and returns the result with
 * counts.
 */
package com.ixlalor.plugins.contacts;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import app.backup.common.VersionUtils;
import app.io.FileWriteStream;

import com.android.vcard.VCardComposer;
import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.compat.DataSizeUtils;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backuprestore.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ContactsBackupPlugin extends BackupPlugin {
    private static final String TAG = "ContactsBackupPlugin";

    private Context mContext = null;
    private Cursor mCursor;
    private FileWriteStream mOutStream;
    private VCardComposer mVCardComposer;
    /**
     * Type flags passed unchanged to every VCardComposer created in onPrepare and onPreview.
     */
    private int vCardType = -1040187392;
    /**
     * Set by onPause and cleared by onContinue and onCancel; onBackup waits on mLock while it is
     * true.
     */
    private boolean mIsPause;
    /**
     * Once set by onCancel, it ends the onBackup loop before the next entry and makes onDestroy
     * report result 3 instead of 1.
     */
    private boolean mIsCancel;
    /**
     * Assigned in onPrepare: true only when the engine config's source is "PhoneClone".
     */
    private boolean mIsChangeOver;
    /**
     * Monitor that onBackup waits on while paused; onContinue and onCancel notifyAll on it after
     * changing the flags.
     */
    private Object mLock = new Object();

    /**
     * Stays -1 until a composer init succeeds. onPrepare and onPreview query only while it is
     * negative, so a successful first call fixes the composer and count for the other.
     */
    private int mMaxCount = -1;
    private int mCompletedCount;

    /**
     * Clamps the -1 "not counted yet" value to 0, so progress and result bundles never carry a
     * negative maximum.
     */
    private int getMaxConunt() {
        return mMaxCount < 0 ? 0 : mMaxCount;
    }

    // Builds a selection of contact ids whose raw contacts belong to the accounts to be backed up.
    private String getSelection() {
        StringBuilder selection = new StringBuilder();
        String[] BACKUP_ACCOUNT_ARRAY = {"com.google", "com.whatsapp", "com.google.android.gm.exchange",
                "com.google.android.exchange", "com.android.exchange", "com.android.exchangeas.bluemail"};
        int notBackupAccountNamesLength = BACKUP_ACCOUNT_ARRAY.length;
        // On this ROM branch, contacts are selected if a raw contact is in the local phone account
        // (the visitor-mode pair or the default pair) or has a null account type.
        if (VersionUtils.isOnePlusRom(mContext)) {
            selection.append("SELECT DISTINCT ");
            selection.append("contact_id");
            selection.append(" FROM view_raw_contacts WHERE (");
            if (VersionUtils.isVisitorModeSupported()) {
                selection.append("account_name");
                selection.append("='Phone' AND ");
                selection.append("account_type");
                selection.append("='com.verizon.Phone'");
            } else {
                selection.append("account_name");
                selection.append("='PHONE' AND ");
                selection.append("account_type");
                selection.append("='com.android.localphone'");
            }
            selection.append(") OR ");
            selection.append("account_type IS NULL");
        } else {
            selection.append("SELECT DISTINCT contact_id");
            selection.append(" FROM view_raw_contacts WHERE ");
            selection.append("raw_contact_is_read_only=0");
            selection.append(" AND (");
            selection.append("account_type NOT IN (");
            for (int i = 0; i < notBackupAccountNamesLength; i++) {
                String accountString = BACKUP_ACCOUNT_ARRAY[i];
                selection.append("'");
                selection.append(accountString);
                selection.append("',");
            }
            // Drops the comma left after the last quoted type, e.g.
            // "...,'com.android.exchangeas.bluemail'," becomes
            // "...,'com.android.exchangeas.bluemail'" before ")" closes the list.
            selection.deleteCharAt(selection.length() - 1);
            selection.append(") OR ");
            selection.append("account_type IS NULL)");
        }
        // Wraps the subquery as "_id IN(SELECT DISTINCT contact_id FROM view_raw_contacts WHERE
        // ...)", so the Contacts query returns each matching contact once, even if it has several
        // qualifying raw contacts.
        return BaseColumns._ID + " IN(" + selection.toString() + ")";
    }

    /**
     * Sends the clamped maximum and the completed count to the host; nothing is sent while no
     * handler is attached.
     */
    private void updateProgress() {
        final Bundle bundle = new Bundle();
        ProgressHelper.putMaxCount(bundle, getMaxConunt());
        ProgressHelper.putCompletedCount(bundle, mCompletedCount);
        if (getBRPluginHandler() != null) {
            getBRPluginHandler().updateProgress(bundle);
        }
    }

    @Override
    public void onBackup(Bundle data) {
        LogUtils.d(TAG, "onBackup =" + data);
        if (mVCardComposer != null) {
            LogUtils.d(TAG, "mVCardComposer =" + mVCardComposer.isAfterLast());
            while (!mIsCancel && !mVCardComposer.isAfterLast()) {
                synchronized (mLock) {
                    // A while loop rather than an if, so a wakeup only ends the wait once the
                    // pause flag is really clear. onCancel clears it too, letting the loop fall
                    // through to the cancel check. An interrupt is logged and the wait resumes.
                    while (mIsPause) {
                        try {
                            LogUtils.d(TAG, "on pause wait lock here");
                            mLock.wait();
                        } catch (InterruptedException e) {
                            LogUtils.e(TAG, "onBackup, InterruptedException:" + e.getMessage());
                        }
                    }
                }
                String vcard = null;
                try {
                    // An exception while composing is logged and leaves vcard null, so that entry
                    // is neither written nor counted.
                    vcard = mVCardComposer.createOneEntry();
                } catch (Exception e) {
                    LogUtils.e(TAG, "onBackup createOneEntry exception:" + e);
                }
                // Empty entries, and every entry when the output file could not be opened, are
                // skipped. Only successful writes raise mCompletedCount, so it can end below the
                // maximum.
                if (vcard != null && vcard.length() > 0 && mOutStream != null) {
                    try {
                        byte[] vcardWriteData = vcard.getBytes(StandardCharsets.UTF_8);
                        mOutStream.write(vcardWriteData, 0, vcardWriteData.length);
                        mCompletedCount++;
                    } catch (Exception e) {
                        LogUtils.e(TAG, "onBackup exception:" + e);
                    }
                }
                // Progress is reported after every attempt, including skipped entries.
                updateProgress();
            }
        }
    }

    @Override
    public void onCancel(Bundle data) {
        LogUtils.d(TAG, "onCancel");
        // Both flags change before notifyAll, so a woken onBackup sees pause cleared and cancel
        // set, leaves the wait and exits its outer loop.
        mIsCancel = true;
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            LogUtils.d(TAG, "onCancel mLock.notifyAll()");
        }
    }

    @Override
    public void onContinue(Bundle data) {
        LogUtils.d(TAG, "onContinue");
        // Clears the flag before notifying; otherwise a woken onBackup would find it still set and
        // wait again.
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            LogUtils.d(TAG, "onContinue mLock.notifyAll()");
        }
    }

    @Override
    public void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig config) {
        // Stored before the rest of setup because getSelection and the queries in onPrepare and
        // onPreview need it.
        mContext = context;
        super.onCreate(context, pluginHandler, config);
        LogUtils.d(TAG, "onCreate");
    }

    @Override
    public Bundle onDestroy(Bundle data) {
        LogUtils.d(TAG, "onDestroy =" + data);
        if (mVCardComposer != null) {
            mVCardComposer.terminate();
            mVCardComposer = null;
        }
        if (mCursor != null) {
            try {
                mCursor.close();
                // The reference is cleared only after close succeeds.
                mCursor = null;
            } catch (Exception e) {
                LogUtils.w(TAG, "cursor close:" + e);
            }
        }
        if (mOutStream != null) {
            try {
                mOutStream.flush();
                mOutStream.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "onDestroy, stream exception: " + e.getMessage());
            }
        }
        Bundle bundle = new Bundle();
        ProgressHelper.putBRResult(bundle, mIsCancel ? 3 : 1);
        ProgressHelper.putMaxCount(bundle, getMaxConunt());
        ProgressHelper.putCompletedCount(bundle, mCompletedCount);
        return bundle;
    }

    @Override
    public void onPause(Bundle data) {
        LogUtils.d(TAG, "onPause");
        // Only sets the flag; onBackup stops at its next loop check, so an entry already being
        // written finishes first.
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle data) {
        LogUtils.d(TAG, "onPrepare =" + data);
        mIsChangeOver = "PhoneClone".equals(getBREngineConfig().getSource());
        LogUtils.d(TAG, "onPrepare mIsChangeOver =" + mIsChangeOver);
        if (mMaxCount < 0) {
            mVCardComposer = new VCardComposer(mContext, vCardType, true);
            try {
                mCursor = mContext.getContentResolver().query(
                        ContactsContract.Contacts.CONTENT_URI,
                        null,
                        getSelection(),
                        null,
                        null);
                // If init fails the composer is dropped, so onBackup writes nothing, and mMaxCount
                // stays -1, so a later onPreview or onPrepare queries again.
                if (mVCardComposer.init(mCursor)) {
                    mMaxCount = mVCardComposer.getCount();
                } else {
                    mVCardComposer = null;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "onPrepare, query exception:" + e.getMessage());
            }
        }
        // Output goes to <backupRoot>/Contact/contact.vcf, the same relative path the restore
        // plugin reads under its restore root.
        String fileFolder = getBREngineConfig().getBackupRootPath() + File.separator + "Contact";
        File folder = new File(fileFolder);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String backupFullFilename = fileFolder + File.separator + "contact.vcf";
        try {
            mOutStream = new FileWriteStream(backupFullFilename);
        } catch (IOException e) {
            // A null stream makes onBackup skip writing, while the composer is still advanced and
            // progress is still sent.
            mOutStream = null;
            LogUtils.e(TAG, "onPrepare, mOutStream exception:" + e.getMessage());
        }
        Bundle bundle = new Bundle();
        ProgressHelper.putMaxCount(bundle, getMaxConunt());
        return bundle;
    }

    @Override
    public Bundle onPreview(Bundle data) {

        LogUtils.d(TAG, "onPreview =" + data);
        if (mMaxCount < 0) {
            mVCardComposer = new VCardComposer(mContext, vCardType, true);
            try {
                mCursor = mContext.getContentResolver().query(
                        ContactsContract.Contacts.CONTENT_URI,
                        null,
                        getSelection(),
                        null,
                        null);
                if (mVCardComposer.init(mCursor)) {
                    this.mMaxCount = this.mVCardComposer.getCount();
                } else {
                    mVCardComposer = null;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "onPreview, exception:" + e.getMessage());
            }
        }
        Bundle bundle = new Bundle();
        ProgressHelper.putMaxCount(bundle, getMaxConunt());
        ProgressHelper.putPreviewDataSize(bundle, DataSizeUtils.estimateSize(1, getMaxConunt()));
        return bundle;
    }
}
