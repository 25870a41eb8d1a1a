/*
 * Backs up text messages through SmsHelper, asking it to write once per loop step and reporting
 * progress after each successful write. onCreate builds the helper and its cursor, and onPreview
 * or onPrepare fills the counts from that cursor once. onPrepare also sets the helper's mode from
 * the engine source and asks it to prepare output under the backup root; onBackup loops only if
 * that succeeded and there is at least one message. onPause, onContinue and onCancel steer the
 * loop through flags and a wait/notify on mLock, so a paused loop blocks until it is continued or
 * cancelled.
 */
package com.ixlalor.plugins.mms;

import android.content.Context;
import android.os.Bundle;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.compat.DataSizeUtils;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backuprestore.common.utils.LogUtils;

import backup.sms.SmsHelper;

public class SmsBackupPlugin extends BackupPlugin {
    private static final String TAG = "SmsBackupPlugin";

    /**
     * -1 marks counts not yet read; onPreview or onPrepare loads it once, and every report clamps
     * it to at least 0.
     */
    private int mMaxCount = -1;
    private boolean mIsCancel = false;
    private boolean mIsPause = false;
    private Context mContext;

    private boolean mIsChangeOver;

    private int mCompletedCount;
    private SmsHelper mSmsHelper;

    /**
     * Number of loop iterations in onBackup, set from the cursor count together with mMaxCount.
     */
    private int mSmsCount = 0;
    private Object mLock = new Object();
    private boolean mReadyForBackup = false;

    @Override
    public void onBackup(Bundle bundle) {
        LogUtils.d(TAG, "onBackup, ready = " + mReadyForBackup + ", count = " + mMaxCount
                + ", smsCount = " + mSmsCount);

        // When not ready or there is nothing to back up, a single progress report with the current
        // counts is sent instead, for example 0 of 0 for an empty message store.
        if (mReadyForBackup && mMaxCount > 0) {
            for (int i = 0; i < mSmsCount; i++) {
                if (mIsCancel) {
                    break;
                }
                synchronized (mLock) {
                    // The check sits under mLock, so a notifyAll from onContinue or onCancel
                    // cannot land between the check and the wait; the while loop re-checks after
                    // each wake-up or interrupt.
                    while (mIsPause) {
                        try {
                            LogUtils.i(TAG, "on pause wait lock here");
                            mLock.wait();
                        } catch (InterruptedException e) {
                            LogUtils.e(TAG, "process sms backup error.", e);
                        }
                    }
                }
                // A false result still uses up one iteration but is not counted, so the completed
                // count can end below mMaxCount.
                if (mSmsHelper.writeSms(mContext)) {
                    mCompletedCount++;
                    Bundle progress = new Bundle();
                    ProgressHelper.putMaxCount(progress, Math.max(mMaxCount, 0));
                    ProgressHelper.putCompletedCount(progress, mCompletedCount);
                    getBRPluginHandler().updateProgress(progress);
                }
            }
        } else {
            Bundle progress = new Bundle();
            ProgressHelper.putMaxCount(progress, Math.max(mMaxCount, 0));
            ProgressHelper.putCompletedCount(progress, mCompletedCount);
            getBRPluginHandler().updateProgress(progress);
        }
    }

    @Override
    public void onCancel(Bundle bundle) {
        LogUtils.i(TAG, "onCancel");
        mIsCancel = true;
        // Clearing the pause flag before notifying lets a paused loop leave its wait, then see
        // mIsCancel and stop.
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            LogUtils.i(TAG, "onCancel mLock.notifyAll()");
        }
    }

    @Override
    public void onContinue(Bundle bundle) {
        LogUtils.i(TAG, "onContinue");
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            LogUtils.i(TAG, "onContinue mLock.notifyAll()");
        }
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig configs) {
        LogUtils.i(TAG, "onCreate");
        super.onCreate(context, handler, configs);
        mContext = context;
        mSmsHelper = new SmsHelper(mContext);
        // The counts read in onPreview and onPrepare come from the cursor set up here.
        mSmsHelper.initCursor(mContext);
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        LogUtils.i(TAG, "onDestroy");

        if (mSmsHelper != null) {
            // Helper resources are released even after a cancel; the result is 3 if cancelled and
            // 1 otherwise.
            mSmsHelper.closeAll();
        }

        Bundle b = new Bundle();
        ProgressHelper.putBRResult(b, mIsCancel ? 3 : 1);
        ProgressHelper.putMaxCount(b, Math.max(mMaxCount, 0));
        ProgressHelper.putCompletedCount(b, mCompletedCount);
        LogUtils.i(TAG, "onDestroy = " + b);
        return b;
    }

    @Override
    public void onPause(Bundle bundle) {
        LogUtils.i(TAG, "onPause");
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        LogUtils.i(TAG, "onPrepare start = " + bundle);
        BREngineConfig config = getBREngineConfig();
        // Only a source of exactly PhoneClone puts the helper into active mode.
        mIsChangeOver = "PhoneClone".equals(config.getSource());
        LogUtils.i(TAG, "onPrepare mIsChangeOver = " + mIsChangeOver);

        mSmsHelper.setActive(mIsChangeOver);

        // Skipped if onPreview already loaded the counts, so the cursor is counted once per plugin
        // instance.
        if (mMaxCount < 0) {
            mSmsCount = mSmsHelper.getCursorCount();
            mMaxCount = mSmsCount;
        }

        if (mMaxCount > 0 && mSmsCount > 0) {
            String backupPath = config.getBackupRootPath();
            // mReadyForBackup stays false when either count is zero, so onBackup falls back to its
            // single progress report.
            mReadyForBackup = mSmsHelper.prepareBackup(backupPath);
        }

        Bundle result = new Bundle();
        ProgressHelper.putMaxCount(result, Math.max(mMaxCount, 0));
        LogUtils.i(TAG, "onPrepare end = " + result);
        return result;
    }

    @Override
    public Bundle onPreview(Bundle arg0) {
        LogUtils.i(TAG, "onPreview start = " + arg0);

        if (mMaxCount < 0) {
            // Without a helper, mSmsCount stays 0, so mMaxCount becomes 0 and is never re-read.
            if (mSmsHelper != null) {
                mSmsCount = mSmsHelper.getCursorCount();
            }
            mMaxCount = mSmsCount;
        }

        Bundle bundle = new Bundle();
        ProgressHelper.putMaxCount(bundle, Math.max(mMaxCount, 0));
        ProgressHelper.putPreviewDataSize(bundle,
                DataSizeUtils.estimateSize(2, Math.max(mMaxCount, 0)));
        LogUtils.i(TAG, "onPreview end = " + bundle);
        return bundle;
    }

}
