/*
 * Backs up SMS, MMS, RCS chat, file-transfer, group-chat, group-delivery-info and NMS records by
 * driving one helper per record type through the host's plugin lifecycle. onCreate builds and
 * initialises the helpers. onPreview or onPrepare counts the records once into shared per-type
 * counters and mMaxCount, and onPrepare also prepares each helper that has records. onBackup then
 * calls each helper's backupNext once per counted record and reports progress after each success.
 * onPause, onContinue and onCancel steer the running loops through the mIsPause and mIsCancel
 * flags and mLock, and onDestroy releases the helpers and returns the final result with the max
 * and completed counts.
 */
package com.ixlalor.oneplus.plugins.communication.mms;

import android.content.Context;
import android.os.Bundle;

import com.coloros.changeover.msg.UsvSession;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import app.core.plugin.backup.communication.message.BackupHelper;
import app.core.plugin.backup.communication.message.MmsHelper;
import app.core.plugin.backup.communication.message.SmsHelper;
import app.core.plugin.backup.communication.message.nms.NmsHelper;
import app.core.plugin.backup.communication.message.rcs.FileTransferHelper;
import app.core.plugin.backup.communication.message.rcs.GroupChatHelper;
import app.core.plugin.backup.communication.message.rcs.GroupDeliveryInfoHelper;
import app.core.plugin.backup.communication.message.rcs.RcsMessageHelper;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.compat.DataSizeUtils;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;

public class SmsBackupPlugin extends BackupPlugin {

    /**
     * Context from onCreate, passed to every helper's init and backupNext call.
     */
    public Context mContext;
    /**
     * One helper per record type; all are created in onCreate, and onPrepare, onBackup and
     * processBackup use them without null checks, so onCreate must run first.
     */
    public MmsHelper mMmsHelper;
    public SmsHelper mSmsHelper;
    public RcsMessageHelper mRcsMessageHelper;
    public FileTransferHelper mFileTransferHelper;
    public GroupChatHelper mGroupChatHelper;
    public GroupDeliveryInfoHelper mGroupDeliveryInfoHelper;
    public NmsHelper mNmsHelper;
    public final static String TAG = "SmsPlugin_Backup";
    /**
     * Monitor the backup loops wait on while mIsPause is set; onContinue and onCancel notify it to
     * wake them.
     */
    public Object mLock = new Object();

    /**
     * -1 means not yet counted; whichever of onPreview or onPrepare runs first fills the per-type
     * counts and this sum, and later calls reuse them, while every value sent to the host is
     * clamped so -1 goes out as 0.
     */
    public int mMaxCount = -1;
    /**
     * Per-type record counts; each one bounds how many backupNext calls its helper gets during
     * onBackup.
     */
    public int mSmsCount = 0;
    public int mMmsCount = 0;
    public int mChatCount = 0;
    public int mFTCount = 0;
    public int mGroupChatCount = 0;
    public int mGroupDeliveryInfoCount = 0;
    public int mNmsCount = 0;

    /**
     * Successful backupNext calls on progress-reporting types, sent to the host as the completed
     * count.
     */
    public int mCompletedCount;
    public boolean mIsCancel = false;
    /**
     * Checked before each record, so a pause takes effect between records, never in the middle of
     * one.
     */
    public boolean mIsPause = false;
    /**
     * True when the engine config's source equals "PloneClone"; makes onBackup wait for the clone
     * session and is passed to the SMS and MMS helpers.
     */
    public boolean mIsChangeOver;

    @Override
    public void onBackup(Bundle bundle) {
        Logger.info(TAG, "onBackup");
        // Example: the session is checked after 5, 10 and 15 seconds; once connected the loop
        // stops early, and after three failed checks the backup starts anyway.
        if (mIsChangeOver) {
            // Wait up to three times for the clone connection before starting
            UsvSession messageManager = CloneManagerFactory.create(getContext(), "PloneClone", 0).getSession();
            int attempts = 0;
            do {
                int nextAttempt;
                try {
                    Thread.sleep(5000L);
                }
                catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
                if (messageManager.isConnected()) {
                    Logger.d(TAG, "messageManager.isConnected() true");
                    break;
                }
                Logger.d(TAG, "messageManager.isConnected() false");
                nextAttempt = ++attempts;
            } while (nextAttempt < 3);
        }
        // The whole backup is skipped when the summed count is zero, which includes the case where
        // only group chat or delivery info records exist, since those are not part of the sum.
        if (mMaxCount > 0) {
            Logger.info(TAG, "onBackup Sms count : " + mSmsCount);
            for (int i = 0; i < mSmsCount && !mIsCancel; ++i) {
                // Holding mLock lets wait() release it; the while rechecks mIsPause so a wakeup
                // without onContinue keeps waiting, and an interrupt is logged and the wait
                // resumes.
                synchronized (mLock) {
                    while (mIsPause) {
                        try {
                            Logger.info(TAG, "on pause wait lock here");
                            mLock.wait();
                        } catch (InterruptedException e) {
                            Logger.error(TAG, "process sms backup error.", e);
                        }
                    }
                }
                // Only a successful step counts and reports progress, while a failed one still
                // uses up one of the mSmsCount iterations. Example: with mMaxCount 16, the third
                // success sends max 16, completed 3.
                if (mSmsHelper.backupNext(mContext)) {
                    ++mCompletedCount;
                    Bundle bundle2 = new Bundle();
                    int mMax = mMaxCount;
                    if (mMax < 0) {
                        mMax = 0;
                    }
                    BRListener.ProgressConstants.Helper.putMaxCount(bundle2, mMax);
                    BRListener.ProgressConstants.Helper.putCompletedCount(bundle2, mCompletedCount);
                    this.getBRPluginHandler().updateProgress(bundle2);
                }
            }
            Logger.info(TAG, "onBackup Mms count : " + mMmsCount);
            // MMS runs after SMS and adds to the same mCompletedCount, so with 10 SMS and 2 MMS
            // the reported progress climbs from 1 to 12 against one max.
            for (int i = 0; i < mMmsCount && !mIsCancel; ++i) {
                synchronized (mLock) {
                    while (mIsPause) {
                        try {
                            Logger.info(TAG, "on pause wait lock here");
                            mLock.wait();
                        } catch (InterruptedException e) {
                            Logger.error(TAG, "process mms backup error.", e);
                        }
                    }
                }
                if (mMmsHelper.backupNext(mContext)) {
                    mCompletedCount++;
                    Bundle bundle2 = new Bundle();
                    int mMax = mMaxCount;
                    if (mMax < 0) {
                        mMax = 0;
                    }
                    BRListener.ProgressConstants.Helper.putMaxCount(bundle2, mMax);
                    BRListener.ProgressConstants.Helper.putCompletedCount(bundle2, mCompletedCount);
                    getBRPluginHandler().updateProgress(bundle2);
                }

            }
            // Group chat and delivery info run first with progress off; RCS chat, file transfer
            // and NMS follow with progress on, matching the types summed into mMaxCount.
            Logger.info(TAG, "onBackup group chat count : " + mGroupChatCount);
            processBackup(mGroupChatHelper, mGroupChatCount, false);
            Logger.info(TAG, "onBackup group delivery info count : " + mGroupDeliveryInfoCount);
            processBackup(mGroupDeliveryInfoHelper, mGroupDeliveryInfoCount, false);
            Logger.info(TAG, "onBackup chat count : " + mChatCount);
            processBackup(mRcsMessageHelper, mChatCount, true);
            Logger.info(TAG, "onBackup ft count : " + mFTCount);
            processBackup(mFileTransferHelper, mFTCount, true);
            Logger.info(TAG, "onBackup nms count : " + mNmsCount);
            processBackup(mNmsHelper, mNmsCount, true);
        }
    }

    @Override
    public void onCancel(Bundle bundle) {
        Logger.info(TAG, "onCancel");
        // mIsCancel is set before the pause flag is cleared and the waiters are woken, so a woken
        // loop makes at most one more backupNext call before its condition ends it, and every
        // later loop in onBackup runs zero times.
        mIsCancel = true;
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Logger.info(TAG, "onCancel mLock.notifyAll()");
        }
    }

    @Override
    public void onContinue(Bundle bundle) {
        Logger.info(TAG, "onContinue");
        // The flag is cleared before notifyAll so the woken loops see it false and leave their
        // wait.
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Logger.info(TAG, "onContinue mLock.notifyAll()");
        }
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler) {
        Logger.info(TAG, "onCreate");
        super.onCreate(context, handler);
        mContext = context;
        // SmsHelper takes the context in its constructor as well as in init; the other helpers get
        // it only through init.
        mSmsHelper = new SmsHelper(mContext);
        mSmsHelper.init(mContext);
        mMmsHelper = new MmsHelper();
        mMmsHelper.init(mContext);
        mRcsMessageHelper = new RcsMessageHelper();
        mRcsMessageHelper.init(mContext);
        mFileTransferHelper = new FileTransferHelper();
        mFileTransferHelper.init(mContext);
        mGroupChatHelper = new GroupChatHelper();
        mGroupChatHelper.init(mContext);
        mGroupDeliveryInfoHelper = new GroupDeliveryInfoHelper();
        mGroupDeliveryInfoHelper.init(mContext);
        // NmsHelper.init takes mSmsHelper, so this must stay after the SMS helper is created.
        mNmsHelper = new NmsHelper();
        mNmsHelper.init(mContext, mSmsHelper);
    }

    /**
     * Releases each helper that exists and reports the outcome; the incoming bundle is ignored and
     * replaced.
     */
    @Override
    public Bundle onDestroy(Bundle bundle) {
        Logger.info(TAG, "onDestroy");
        if (mSmsHelper != null) {
            mSmsHelper.release();
        }
        if (mMmsHelper != null) {
            mMmsHelper.release();
        }
        if (mRcsMessageHelper != null) {
            mRcsMessageHelper.release();
        }
        if (mGroupChatHelper != null) {
            mGroupChatHelper.release();
        }
        if (mGroupDeliveryInfoHelper != null) {
            mGroupDeliveryInfoHelper.release();
        }
        if (mFileTransferHelper != null) {
            mFileTransferHelper.release();
        }
        if (mNmsHelper != null) {
            mNmsHelper.release();
        }
        bundle = new Bundle();
        int result = 1;
        // Result code 3 when cancelled, otherwise 1; the counts sent alongside are the clamped max
        // and the completed total reached in onBackup.
        if (mIsCancel) {
            result = 3;
        }
        BRListener.ProgressConstants.Helper.putBRResult(bundle, result);
        int max = mMaxCount;
        if (max < 0) {
            max = 0;
        }
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, max);
        BRListener.ProgressConstants.Helper.putCompletedCount(bundle, mCompletedCount);
        Logger.info(TAG, "onDestroy = " + bundle);
        return bundle;
    }

    @Override
    public void onPause(Bundle bundle) {
        Logger.info(TAG, "onPause");
        // Only sets the flag; the running loop blocks on mLock when it next reaches its check,
        // after finishing its current record.
        mIsPause = true;
    }

    /**
     * Reads the engine config from the "config" entry, so bundle must not be null.
     */
    @Override
    public Bundle onPrepare(Bundle bundle) {
        Logger.info(TAG, "onPrepare");
        Logger.info(TAG, "onPrepare start = " + bundle);
        BREngineConfig engineConfig = new BREngineConfig(bundle.getBundle("config"));
        mIsChangeOver = "PloneClone".equals(engineConfig.getSource());
        Logger.info(TAG, "onPrepare mIsChangeOver = " + mIsChangeOver);
        // The changeover mode is passed on before the helpers count or prepare.
        mSmsHelper.setChangeOver(mIsChangeOver);
        mMmsHelper.setChangeOver(mIsChangeOver);
        // Counting happens here only if onPreview has not already done it.
        if (mMaxCount < 0) {
            mSmsCount = mSmsHelper.getCount();
            mMmsCount = mMmsHelper.getCount();
            mChatCount = mRcsMessageHelper.getCount();
            mFTCount = mFileTransferHelper.getCount();
            mGroupChatCount = mGroupChatHelper.getCount();
            mGroupDeliveryInfoCount = mGroupDeliveryInfoHelper.getCount();
            mNmsCount = mNmsHelper.getCount();
            // Example: 10 SMS, 2 MMS, 3 chats, 0 file transfers, 1 NMS and 4 group chats give 16,
            // because group chat and delivery info counts are not added.
            mMaxCount = mSmsCount + mMmsCount + mChatCount + mFTCount + mNmsCount;
        }
        // Only helpers with records are prepared; a type with count 0 gets no prepare call and its
        // loop in onBackup runs zero times.
        if (mMaxCount > 0) {
            if (mSmsCount > 0) {
                mSmsHelper.prepare(bundle);
            }
            if (mMmsCount > 0) {
                mMmsHelper.prepare(bundle);
            }
            if (mChatCount > 0) {
                mRcsMessageHelper.prepare(bundle);
            }
            if (mGroupChatCount > 0) {
                mGroupChatHelper.prepare(bundle);
            }
            if (mGroupDeliveryInfoCount > 0) {
                mGroupDeliveryInfoHelper.prepare(bundle);
            }
            if (mFTCount > 0) {
                mFileTransferHelper.prepare(bundle);
            }
            if (mNmsCount > 0) {
                mNmsHelper.prepare(bundle);
            }
        }
        // Returns a fresh bundle holding only the clamped max count.
        bundle = new Bundle();
        int max = mMaxCount;
        if (max < 0) {
            max = 0;
        }
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, max);
        Logger.info(TAG, "onPrepare end = " + bundle);
        return bundle;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        Logger.info(TAG, "onPreview");
        Logger.info(TAG, "onPreview start = " + bundle);
        // Unlike onPrepare it checks each helper for null, so a missing helper leaves its count at
        // 0 in the sum.
        if (mMaxCount < 0) {
            if (mSmsHelper != null) {
                mSmsCount = mSmsHelper.getCount();
            }
            if (mMmsHelper != null) {
                mMmsCount = mMmsHelper.getCount();
            }
            if (mRcsMessageHelper != null) {
                mChatCount = mRcsMessageHelper.getCount();
            }
            if (mFileTransferHelper != null) {
                mFTCount = mFileTransferHelper.getCount();
            }
            if (mGroupChatHelper != null) {
                mGroupChatCount = mGroupChatHelper.getCount();
            }
            if (mGroupDeliveryInfoHelper != null) {
                mGroupDeliveryInfoCount = mGroupDeliveryInfoHelper.getCount();
            }
            if (mNmsHelper != null) {
                mNmsCount = mNmsHelper.getCount();
            }
            mMaxCount = mSmsCount + mMmsCount + mChatCount + mFTCount + mNmsCount;
        }
        bundle = new Bundle();
        int max = mMaxCount;
        if (max < 0) {
            max = 0;
        }
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, max);
        // The preview size is estimated from the clamped record count.
        BRListener.ProgressConstants.Helper.putPreviewDataSize(bundle, DataSizeUtils.estimateSize(2, max >= 0 ? max:0));
        Logger.info(TAG, "onPreview end = " + bundle);
        return bundle;
    }

    // Group chat and delivery info items are not counted in mMaxCount, so they do not report progress
    private void processBackup(BackupHelper backupHelper, int count, boolean updateProgress) {
        // Same pause and cancel handling as the SMS and MMS loops: count bounds the attempts,
        // cancel stops before the next record, and a pause blocks on mLock.
        for (int i = 0; i < count && !mIsCancel; ++i) {
            synchronized (mLock) {
                while (mIsPause) {
                    try {
                        Logger.info("SmsPlugin_Backup", "on pause wait lock here");
                        mLock.wait();
                    } catch (InterruptedException e) {
                        Logger.error("SmsPlugin_Backup", "process rcs backup error.", e);
                    }
                }
            }
            // backupNext is evaluated first, so the record is backed up whether or not progress is
            // reported; with updateProgress false, mCompletedCount and the host's progress stay
            // unchanged.
            if (backupHelper.backupNext(mContext) && updateProgress) {
                ++mCompletedCount;
                Bundle bundle2 = new Bundle();
                int mMax = mMaxCount;
                if (mMax < 0) {
                    mMax = 0;
                }
                BRListener.ProgressConstants.Helper.putMaxCount(bundle2, mMax);
                BRListener.ProgressConstants.Helper.putCompletedCount(bundle2, mCompletedCount);
                getBRPluginHandler().updateProgress(bundle2);
            }
        }
    }
}
