/*
 * Exports the device's contacts to a single vCard file for a backup or a device-to-device transfer
 * run. onPreview or onPrepare query the contacts provider with an ID sub-select that picks the
 * qualifying contacts, initialise a VCardComposer over the resulting cursor and record its count
 * in mMaxCount. onPrepare also opens contact.vcf under the backup root's Contact folder. onBackup
 * then writes the entries one at a time to that stream and reports progress after each, while
 * onPause, onContinue and onCancel steer that loop through shared flags and mLock. onDestroy
 * releases the composer and stream and returns the result code together with the counts.
 */
package com.ixlalor.oneplus.plugins.communication.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.coloros.changeover.msg.UsvSession;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import common.base.transfer.version.VersionInfo;
import com.oplus.backuprestore.common.utils.FileUtils;
import com.oplus.backuprestore.common.utils.Logger;

import com.android.vcard.VCardComposer;
import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.compat.DataSizeUtils;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;
import com.ixlalor.changeover.utils.VersionUtils;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContactsBackupPlugin extends BackupPlugin {

    public static final String TAG = "ContactsBackupPlugin";
    /**
     * Created in onPrepare or onPreview, consumed entry by entry in onBackup and terminated in
     * onDestroy; set back to null when init rejects the cursor.
     */
    public VCardComposer mVCardComposer;
    /**
     * Opened on each onPrepare call; left null if opening fails, in which case onBackup still
     * walks the entries and advances progress but writes nothing.
     */
    public FileOutputStream mOutStream;
    public Context mContext;
    public boolean mIsPause;
    public boolean mIsCancel;
    /**
     * Type flags handed to the composer; onCreate swaps in a different value when the paired
     * device is a non-iOS one below version code 250.
     */
    public int vCardType = 0xC2000001;
    /**
     * Monitor that the backup loop waits on while paused; onContinue and onCancel call notifyAll
     * on it to wake the loop.
     */
    public Object mLock = new Object();
    public int mCompletedCount;
    /**
     * -1 means no composer has been initialised yet; onPrepare and onPreview build one only while
     * this is negative, so a second call reuses the first result.
     */
    public int mMaxCount = -1;
    /**
     * True when the config source equals the change-over tag; it enables the connection wait
     * before writing and the file deletion after it.
     */
    public boolean mIsChangeOver;

    /**
     * Clamps the -1 sentinel so reports never carry a negative total, e.g. a failed init reports 0
     * instead of -1.
     */
    private int getMaxConunt(){
        return mMaxCount < 0? 0 : mMaxCount;
    }

    /**
     * Returns a WHERE clause of the form "_id IN(SELECT DISTINCT contact_id ...)". On the newer OS
     * it keeps only contacts in one fixed local phone account, whose name and type depend on USV
     * mode. Otherwise it keeps writable raw contacts whose account type is null or not in the
     * excluded list.
     */
    private String getSelection(){
        StringBuilder selection = new StringBuilder();
        if (VersionUtils.isAboveOnePlusOS30()) {
            selection.append("SELECT DISTINCT ");
            selection.append("contact_id");
            selection.append(" FROM view_raw_contacts WHERE ");
            if (VersionUtils.isSupportUsvMode()) {
                selection.append("account_name");
                selection.append("=");
                selection.append("'Phone'");
                selection.append(" AND ");
                selection.append("account_type");
                selection.append("=");
                selection.append("'com.verizon.Phone'");
            } else {
                selection.append("account_name");
                selection.append("=");
                selection.append("'PHONE'");
                selection.append(" AND ");
                selection.append("account_type");
                selection.append("=");
                selection.append("'com.android.localphone'");
            }
        } else {
            String[] accountTypes = new String[]{"com.google",
                "com.whatsapp",
                "com.google.android.gm.exchange",
                "com.google.android.exchange",
                "com.android.exchange",
                "com.android.exchangeas.bluemail"};
            selection.append("SELECT DISTINCT contact_id");
            selection.append(" FROM view_raw_contacts WHERE ");
            selection.append("raw_contact_is_read_only=0");
            selection.append(" AND ");
            selection.append("(");
            selection.append("account_type NOT IN (");
            for (String item : accountTypes) {
                selection.append("'");
                selection.append(item);
                selection.append("',");
            }
            // Drops the comma left after the last quoted type, so "'a','b'," becomes "'a','b'"
            // before the closing parenthesis.
            selection.deleteCharAt(selection.length() - 1);
            selection.append(") OR ");
            selection.append("account_type IS NULL");
            selection.append(")");
        }
        return ContactsContract.Contacts._ID + " IN(" + selection.toString() + ")";
    }

    /**
     * Returns false for an unknown or iOS peer, so the default type stays; e.g. version code 249
     * gives true and 250 gives false.
     */
    private boolean isPairedVersionLower() {
        VersionInfo version = VersionUtils.getPairedVersion();
        if (version == null || version.isIos()) {
            return false;
        }
        return version.getVersionCode() < 250;
    }

    @Override
    public void onCreate(Context applicationContext, BRPluginHandler brPluginHandler) {
        // Stored before super.onCreate because onPrepare and onPreview later take the content
        // resolver from it.
        mContext = applicationContext;
        if (isPairedVersionLower()) {
            vCardType = 0xC2000000;
        }
        super.onCreate(applicationContext, brPluginHandler);
    }

    /**
     * Increments before building the bundle, so the first entry reports 1 out of the clamped
     * maximum.
     */
    private void updateProgress() {
        mCompletedCount++;
        Bundle bundle = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, getMaxConunt());
        BRListener.ProgressConstants.Helper.putCompletedCount(bundle, mCompletedCount);
        if (getBRPluginHandler() != null) {
            getBRPluginHandler().updateProgress(bundle);
        }
    }

    @Override
    public void onBackup(Bundle params) {
        Logger.d(TAG, "onBackup =" + params);
        // In change-over mode, waits up to three 5-second rounds (about 15 s) for the session to
        // connect, and carries on with the backup even if it never does.
        if (mIsChangeOver) {
            String sourceTag = "PloneClone";
            UsvSession messageManager = CloneManagerFactory.create(getContext(), sourceTag, 0).getSession();
            for (int i = 0; i < 3; i++) {
                try {
                    Thread.sleep(5*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (messageManager.isConnected()) {
                    Logger.info(TAG, "messageManager.isConnected() true");
                    break;
                } else {
                    Logger.info(TAG, "messageManager.isConnected() false");
                }
            }
        }


        // Null when no prepare ran or init failed; the method then writes nothing and reports no
        // progress.
        if (mVCardComposer != null) {
            Logger.d(TAG, "mVCardComposer =" + mVCardComposer.isAfterLast());
            if (VersionUtils.isAboveOnePlusOS30()) {
                mVCardComposer.setNeedBigPhoto(true);
            }
            // Stops on cancel or once the composer is past its last row; the pause check sits at
            // the top, so an entry already being written always finishes first.
            while (!mIsCancel && !mVCardComposer.isAfterLast()) {
                synchronized (mLock) {
                    // The while loop re-checks the flag after every wake-up; onCancel clears
                    // mIsPause before it notifies, so a cancel also ends the wait.
                    while (mIsPause) {
                        try {
                            Logger.d(TAG, "on pause wait lock here");
                            mLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                String vCardString = null;
                // A failing entry is logged and skipped, yet progress still advances below, so the
                // completed count tracks entries attempted rather than entries written.
                try {
                    vCardString = mVCardComposer.createOneEntry();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(vCardString != null && vCardString.length() > 0 && mOutStream != null){
                    try {
                        // getBytes() uses the platform default charset.
                        byte[] data = vCardString.getBytes();
                        mOutStream.write(data, 0, data.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                updateProgress();
            }
            // After the loop, when change-over mode is on and both sides support the md5 check,
            // the written contact.vcf is deleted from the backup root.
            if (mIsChangeOver && CheckUtils.isBothSideSupportmd5Check()) {
                String dirPath = getBREngineConfig(params).getBackupRootPath() + File.separator + "Contact";
                String fileName = dirPath + File.separator + "contact.vcf";
                FileUtils.deleteFileOrFolder(new File(fileName));
            }
        }
    }

    @Override
    public void onCancel(Bundle params) {
        Logger.d(TAG, "onCancel");
        // The cancel flag is set before pause is cleared and the lock notified, so the woken loop
        // sees it and exits instead of taking another entry.
        mIsCancel = true;
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Logger.d(TAG, "onCancel mLock.notifyAll()");
        }
    }

    @Override
    public void onContinue(Bundle params) {
        Logger.d(TAG, "onContinue");
        // Clears the flag before notifying, so the waiting loop's while condition is false when it
        // wakes.
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Logger.d(TAG, "onContinue mLock.notifyAll()");
        }
    }

    @Override
    public Bundle onDestroy(Bundle params) {
        Logger.d(TAG, "onDestroy =" + params);
        if (mVCardComposer != null) {
            mVCardComposer.terminate();
            mVCardComposer = null;
        }
        if (mOutStream != null) {
            try {
                mOutStream.flush();
                mOutStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bundle result = new Bundle();
        BRListener.ProgressConstants.Helper.putBRResult(result, mIsCancel ? 3 : 1);
        BRListener.ProgressConstants.Helper.putMaxCount(result, getMaxConunt());
        BRListener.ProgressConstants.Helper.putCompletedCount(result, mCompletedCount);
        return result;
    }

    @Override
    public void onPause(Bundle params) {
        Logger.d(TAG, "onPause");
        // Only sets the flag; the loop blocks when it reaches the start of its next iteration.
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle params) {
        Logger.d(TAG, "onPrepare =" + params);

        BREngineConfig config = new BREngineConfig(params.getBundle("config"));
        String source = config.getSource();
        // Change-over mode is decided here from the "config" bundle, so onBackup depends on
        // onPrepare having run first.
        mIsChangeOver = "PloneClone".equals(source);
        Logger.d(TAG, "onPrepare mIsChangeOver =" + mIsChangeOver);
        // Skipped when onPreview already initialised the composer; the output file is still opened
        // on every call.
        if(mMaxCount < 0) {
            mVCardComposer = new VCardComposer(mContext, vCardType, true);
            Cursor cursor = null;
            try {
                final ContentResolver resolver = mContext.getContentResolver();
                cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, getSelection(), null, null);
                // When init returns false the composer is dropped and mMaxCount stays -1, which is
                // reported as 0. An exception is logged and also leaves the count negative.
                if (mVCardComposer.init(cursor)) {
                    mMaxCount = mVCardComposer.getCount();
                } else {
                    mVCardComposer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Creates the Contact directory if needed; FileOutputStream truncates any existing
        // contact.vcf.
        String dirPath = getBREngineConfig(params).getBackupRootPath() + File.separator + "Contact";
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = dirPath + File.separator + "contact.vcf";
        try {
            mOutStream = new FileOutputStream(fileName);
        } catch (IOException e) {
            mOutStream = null;
            e.printStackTrace();
        }
        Bundle result = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(result, getMaxConunt());
        return result;
    }

    @Override
    public Bundle onPreview(Bundle params) {
        Logger.d(TAG, "onPreview =" + params);
        if(mMaxCount < 0) {
            mVCardComposer = new VCardComposer(mContext, vCardType, true);
            Cursor cursor = null;
            try {
                final ContentResolver resolver = mContext.getContentResolver();
                cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, getSelection(), null, null);
                if (mVCardComposer.init(cursor)) {
                    mMaxCount = mVCardComposer.getCount();
                }else{
                    mVCardComposer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bundle result = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(result, getMaxConunt());
        BRListener.ProgressConstants.Helper.putPreviewDataSize(result, DataSizeUtils.estimateSize(1, getMaxConunt()));

        return result;
    }
}
