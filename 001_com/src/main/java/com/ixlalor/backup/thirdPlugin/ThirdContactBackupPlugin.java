/*
 * Backs up contacts as vCard text into contact.vcf under the backup root. Whichever of onPreview
 * or onPrepare runs first builds a VCardComposer over a query of all contacts and stores its count
 * in mMaxCount; onPrepare also creates the folder and opens the output stream. onBackup takes one
 * entry at a time from the composer, appends it to the stream and reports progress, waiting on
 * mLock while paused. onDestroy ends the composer, flushes and closes the stream, and reports a
 * result based on the cancel and write-failure flags.
 */
package com.ixlalor.backup.thirdPlugin;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.oplus.backuprestore.common.utils.Logger;

import com.android.vcard.VCardComposer;
import com.ixlalor.backup.sdk.v2.compat.DataSizeUtils;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThirdContactBackupPlugin extends BackupPlugin {

    public static final String TAG = "ThirdContactBackupPlugin";
    public boolean mIsPause;

    /**
     * Set under mLock by onCancel and read by the onBackup loop.
     */
    public volatile boolean mIsCancel;

    /**
     * A value of -1 means not counted yet; it stays -1 if composer init fails, and getMaxConunt
     * then reports 0.
     */
    public int mMaxCount = -1;

    public int mCompletedCount;

    public Context mContext;

    public VCardComposer mVCardComposer;
    public final int VCARD_TYPE = 0xC2000000;

    public FileOutputStream mOutStream;
    /**
     * Set when opening, writing or closing the stream fails; unless the backup was cancelled,
     * onDestroy then reports 2.
     */
    public boolean mWriteFailed;

    /**
     * onBackup waits on this while paused; onCancel and onContinue notify it.
     */
    public Object mLock = new Object();

    @Override
    public void onCreate(Context context, BRPluginHandler pluginHandler) {

        Logger.info(TAG, "onCreate");
        mContext = context;
        super.onCreate(context, pluginHandler);
    }

    @Override
    public void onPause(Bundle extra) {

        Logger.info(TAG, "onPause");
        mIsPause = true;
    }

    @Override
    public Bundle onPreview(Bundle extra) {

        Logger.info(TAG, "onPreview");
        Logger.info(TAG, "onPreview =" + extra);
        if (mMaxCount < 0) {
            mVCardComposer = new VCardComposer(mContext, VCARD_TYPE, true);
            Cursor mCursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            // If init fails, the composer is dropped and mMaxCount stays -1, so onPrepare tries
            // again and onBackup does nothing.
            if(mVCardComposer.init(mCursor)){
                mMaxCount = mVCardComposer.getCount();
            }else{
                mVCardComposer = null;
            }
        }

        Bundle result = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(result,
                getMaxConunt());
       
        BRListener.ProgressConstants.Helper.putPreviewDataSize(result, DataSizeUtils.estimateSize(1, getMaxConunt()));
        return result;
    }

    /**
     * Clamps the -1 "not counted" value to 0 for every report.
     */
    private int getMaxConunt() {
        return (mMaxCount >= 0 ? mMaxCount : 0);
    }

    @Override
    public Bundle onPrepare(Bundle extra) {

        Logger.info(TAG, "onPrepare");
        
        Logger.info(TAG, "onPrepare =" + extra);
        // Reuses the composer built in onPreview; a new one is built only if no count exists yet.
        if (mMaxCount < 0) {
            mVCardComposer = new VCardComposer(mContext, VCARD_TYPE, true);
            Cursor mCursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if(mVCardComposer.init(mCursor)){
                mMaxCount = mVCardComposer.getCount();
            }else{
                mVCardComposer = null;
            }
        }
        
        //check the dir & file
        String mPathName = getBREngineConfig(extra).getBackupRootPath() + File.separator + "Contact";
        // The folder and file are created even when there are no contacts.
        File mWorkingFoder = new File(mPathName);
        if (!mWorkingFoder.exists()) {
            mWorkingFoder.mkdirs();
        }
        mPathName = mPathName + File.separator + "contact.vcf";
        
        //open the file for output stream
        try {
            // Opening the stream truncates any existing contact.vcf. If opening fails, mOutStream
            // stays null, entries are skipped but still counted as progress, and the backup fails.
            mOutStream = new FileOutputStream(mPathName);
        } catch (IOException e) {
            mOutStream = null;
            mWriteFailed = true;
            e.printStackTrace();
        }
        

        Bundle result = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(result,
                getMaxConunt());

        return result;
    }

    @Override
    public void onCancel(Bundle extra) {

        Logger.info(TAG, "onCancel");
        synchronized (mLock) {
            // The flag is set while holding the lock, so a paused onBackup sees it as soon as the
            // notify wakes it.
            mIsCancel = true;
            mLock.notifyAll();
        }
    }

    @Override
    public void onContinue(Bundle extra) {

        Logger.info(TAG, "onContinue");
        // The flag is cleared before the notify because the waiting loop checks mIsPause again
        // after it wakes.
        mIsPause = false;

        synchronized (mLock) {
            mLock.notifyAll();

            Logger.info(TAG, "onContinue mLock.notifyAll()");
        }

    }

    @Override
    public void onBackup(Bundle extra) {

        Logger.info(TAG, "onBackup");
        Logger.info(TAG, "onBackup =" + extra);
        // A null composer here means init failed, so nothing is written and the completed count
        // stays 0.
        if (mVCardComposer != null) {

            Logger.info(TAG, "mVCardComposer =" + mVCardComposer.isAfterLast());
            while (!mIsCancel && !mVCardComposer.isAfterLast()) {

                synchronized (mLock) {
                    // Checks the pause and cancel flags again after each wake-up; an interrupt is
                    // ignored and the wait continues.
                    while (mIsPause && !mIsCancel) {
                        try {
                            Logger.info(TAG, "on pause wait lock here");
                            mLock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }

                String tmpVcard = mVCardComposer.createOneEntry();
                Logger.info(TAG, "onBackup  tmpVcard length =" + (tmpVcard != null ? tmpVcard.length() : 0));
                // Null or empty entries are not written but are still counted by updateProgress.
                if (tmpVcard != null && tmpVcard.length() > 0) {
                    if(mOutStream != null){
                        try {
                            // getBytes() without a charset uses the platform default, which is
                            // UTF-8 on Android.
                            mOutStream.write(tmpVcard.getBytes(), 0, tmpVcard.getBytes().length);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed write is recorded, and the loop continues with the next
                            // entry.
                            mWriteFailed = true;
                        }
                    }
                }
                updateProgress();
            }
        }
    }

    /**
     * Counts one more entry and sends the clamped max and the completed count to the host.
     */
    private void updateProgress() {

        mCompletedCount ++;
        Bundle progress = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(progress,
                getMaxConunt());
        BRListener.ProgressConstants.Helper.putCompletedCount(progress,
                mCompletedCount);

        getBRPluginHandler().updateProgress(progress);
    }

    @Override
    public Bundle onDestroy(Bundle extra) {

        Logger.info(TAG, "onDestroy");
        Logger.info(TAG, "onDestroy =" + extra);
        if (mVCardComposer != null) {

            mVCardComposer.terminate();
            mVCardComposer = null;
        }
        if(mOutStream != null){
            try {
                mOutStream.flush();
                mOutStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                mWriteFailed = true;
            }
        }
        Bundle result = new Bundle();
        // Cancel takes priority: 3 if cancelled, otherwise 2 if any open, write or close failed,
        // otherwise 1; for example, a write IOException without a cancel gives 2.
        BRListener.ProgressConstants.Helper.putBRResult(result,
                mIsCancel ? 3 : (mWriteFailed ? 2 : 1));
        BRListener.ProgressConstants.Helper.putMaxCount(result,
                getMaxConunt());
        BRListener.ProgressConstants.Helper.putCompletedCount(result,
                mCompletedCount);
        return result;
    }
}
