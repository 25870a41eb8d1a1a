/*
 * Restores backed-up messages through a backup/restore plugin lifecycle: onCreate builds one
 * helper per message kind, onPrepare (also reached from onPreview) reads per-kind counts from the
 * bundle and reports their sum as the maximum progress, and onRestore then walks each kind in a
 * fixed order, restoring items one by one. Pause, continue and cancel calls from another thread
 * share mLock and the two flags with the restore loops, so a paused loop blocks on the lock until
 * it is woken. onDestroy releases the helpers and reports the final result with the completed and
 * maximum counts.
 */
package com.ixlalor.oneplus.plugins.communication.mms;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import backup.core.app.plugins.communication.message.MmsHelper;
import backup.core.app.plugins.communication.message.RestoreHelper;
import backup.core.app.plugins.communication.message.SmsHelper;
import backup.core.app.plugins.communication.message.nms.NmsHelper;
import backup.core.app.plugins.communication.message.rcs.FileTransferHelper;
import backup.core.app.plugins.communication.message.rcs.GroupChatHelper;
import backup.core.app.plugins.communication.message.rcs.GroupDeliveryInfoHelper;
import backup.core.app.plugins.communication.message.rcs.RcsMessageHelper;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;

/**
 * Bnr Sms Restore Plugin
 */
public class SmsRestorePlugin extends RestorePlugin {
    public static final String TAG = "SmsPlugin_Restore";
    /**
     * Incremented once for each item that restores successfully in a progress-reporting loop; it
     * is shared across all kinds, so progress keeps climbing toward mMaxCount.
     */
    public int mCompletedCount = 0;
    /**
     * Sum of the SMS, MMS, RCS chat, file transfer and NMS counts; group chat and delivery info
     * counts are left out, and their loops never report progress.
     */
    public int mMaxCount = 0;

    public int mSmsCount = 0;
    /**
     * Starts at -1 so onPrepare asks the MMS helper for a count only once; a later onPrepare or
     * onPreview reuses the first value.
     */
    public int mMmsCount = -1;
    public int mChatCount = 0;
    public int mFTCount = 0;
    public int mGroupChatCount = 0;
    public int mGroupDeliveryInfoCount = 0;
    public int mNmsCount = 0;

    public Context mContext;
    public SmsHelper mSmsHelper;
    public MmsHelper mMmsHelper;
    public RcsMessageHelper mRcsMessageHelper;
    public FileTransferHelper mFileTransferHelper;
    public GroupChatHelper mGroupChatHelper;
    public GroupDeliveryInfoHelper mGroupDeliveryInfoHelper;
    public NmsHelper mNmsHelper;

    /**
     * Monitor that restore loops wait on while mIsPause is set; onContinue and onCancel notify it.
     */
    public Object mLock = new Object();
    /**
     * Once set, each remaining loop iteration skips its body, so restoring stops without the loops
     * exiting early.
     */
    public boolean mIsCancel = false;
    public boolean mIsPause = false;
    public boolean mIsChangeOver;
    public boolean mPerpareForRestore;

    /**
     * The NMS helper is built with the SMS helper, so the SMS helper must be created and
     * initialized first.
     */
    @Override
    public void onCreate(Context context, BRPluginHandler brPluginHandler) {
        Logger.info(TAG, "onCreate");
        super.onCreate(context, brPluginHandler);
        mContext = context;
        mSmsHelper = new SmsHelper(mContext);
        mSmsHelper.initialize(mContext);
        mMmsHelper = new MmsHelper();
        mMmsHelper.initialize(mContext);
        mRcsMessageHelper = new RcsMessageHelper();
        mRcsMessageHelper.initialize(mContext);
        mFileTransferHelper = new FileTransferHelper();
        mFileTransferHelper.initialize(mContext);
        mGroupChatHelper = new GroupChatHelper();
        mGroupChatHelper.initialize(mContext);
        mGroupDeliveryInfoHelper = new GroupDeliveryInfoHelper();
        mGroupDeliveryInfoHelper.initialize(mContext);
        mNmsHelper = new NmsHelper();
        mNmsHelper.initWithSmsHelper(mContext, mSmsHelper);
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        Logger.info(TAG, "onPrepare, bundle = " + bundle);
        // A null helper means onCreate has not run; the input bundle is then handed back unchanged
        // and no counts are set.
        if (mSmsHelper == null || mMmsHelper == null || mRcsMessageHelper == null
                || mGroupChatHelper == null || mGroupDeliveryInfoHelper == null
                || mFileTransferHelper == null || mNmsHelper == null) {
            return bundle;
        }
        BREngineConfig config = new BREngineConfig(bundle.getBundle("config"));
        // The changeover flag is true only when the config source equals "PloneClone", and it
        // reaches the SMS and MMS helpers before they prepare.
        mIsChangeOver = "PloneClone".equals(config.getSource());
        Logger.info(TAG, "onPrepare mIsChangeOver = " + mIsChangeOver);
        mSmsHelper.setChangeOver(mIsChangeOver);
        mMmsHelper.setChangeOver(mIsChangeOver);
        // If SMS preparation fails, mSmsCount keeps its previous value, which is zero on the first
        // call.
        mPerpareForRestore = mSmsHelper.prepareRestore(bundle);
        if (mPerpareForRestore) {
            mSmsCount = mSmsHelper.getCount();
        }
        if (mMmsCount < 0) {
            mMmsCount = mMmsHelper.getRestoreCount(bundle);
        }
        mChatCount = mRcsMessageHelper.getRestoreCount(bundle);
        mGroupChatCount = mGroupChatHelper.getRestoreCount(bundle);
        mGroupDeliveryInfoCount = mGroupDeliveryInfoHelper.getRestoreCount(bundle);
        mFTCount = mFileTransferHelper.getRestoreCount(bundle);
        mNmsCount = mNmsHelper.getRestoreCount(bundle);
        // Example: 3 SMS, 2 MMS, 0 chats, 1 file transfer and 0 NMS give a maximum of 6, however
        // many group chats or delivery records exist.
        mMaxCount = mSmsCount + mMmsCount + mChatCount + mFTCount + mNmsCount;
        Bundle result = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(result, mMaxCount);
        return result;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        Logger.info(TAG, "onPreview, bundle = " + bundle);
        // Preview runs the same preparation, so it also fixes mMmsCount for later calls.
        return onPrepare(bundle);
    }

    /**
     * Restores count items from a helper once it prepares successfully; with a count of zero or a
     * failed preparation nothing happens. Each iteration first blocks while paused, then restores
     * the helper's next item, and only when that succeeds and isShowProgress is true does it bump
     * mCompletedCount and push a progress bundle. A failed item still uses up an iteration.
     */
    private void processRestore(Bundle bundle, RestoreHelper restoreHelper, int count,
            boolean isShowProgress) {
        if (count > 0 && restoreHelper.prepareRestore(bundle)) {
            Bundle result = null;
            for (int i = 0; i < count; i++) {
                if (!mIsCancel) {
                    synchronized (mLock) {
                        // A while loop rather than an if, so an interrupt or a spurious wakeup
                        // rechecks the flag; an interrupt is logged and the thread waits again.
                        while (mIsPause) {
                            try {
                                Logger.info(TAG, "on pause wait lock here");
                                mLock.wait();
                            } catch (InterruptedException e) {
                                Logger.error(TAG, "process rcs restore error.", e);
                            }
                        }
                    }
                    // nextItem is called even when progress is hidden, so the helper's cursor
                    // advances by one item per iteration.
                    if (restoreHelper.restoreItem(mContext, restoreHelper.nextItem()) && isShowProgress) {
                        mCompletedCount++;
                        result = new Bundle();
                        BRListener.ProgressConstants.Helper.putMaxCount(result, mMaxCount);
                        BRListener.ProgressConstants.Helper.putCompletedCount(result, mCompletedCount);
                        getBRPluginHandler().updateProgress(result);
                    }
                }
            }
        }
    }

    /**
     * Restores the kinds in a fixed order: NMS, SMS, MMS, then, only on platforms newer than
     * Android P, group chats, delivery info, RCS chats and file transfers. Group chats and
     * delivery info run before chats and do not update progress.
     */
    @Override
    public void onRestore(Bundle bundle) {
        Logger.info(TAG, "onRestore, bundle = " + bundle);
        Bundle result = null;

        //Restore NMS
        Logger.info(TAG, "onRestore nms count : " + mNmsCount);
        processRestore(bundle, mNmsHelper, mNmsCount, true);

        Logger.info(TAG, "onRestore Sms count : " + mSmsCount);
        if (mSmsCount > 0) {
            // SMS preparation runs again here before the items are read; finishRestore is called
            // only when this preparation succeeds.
            mPerpareForRestore = mSmsHelper.prepareRestore(bundle);
            if (mPerpareForRestore) {
                for (int i = 0; i < mSmsCount; i++) {
                    if (!mIsCancel) {
                        synchronized (mLock) {
                            while (mIsPause) {
                                try {
                                    Logger.info(TAG, "on pause wait lock here");
                                    mLock.wait();
                                } catch (InterruptedException e) {
                                    Logger.error(TAG, "process sms restore error.", e);
                                }
                            }
                        }
                        if (mSmsHelper.restoreItem(mContext, mSmsHelper.nextItem())) {
                            mCompletedCount++;
                            result = new Bundle();
                            BRListener.ProgressConstants.Helper.putMaxCount(result, mMaxCount);
                            BRListener.ProgressConstants.Helper.putCompletedCount(result, mCompletedCount);
                            getBRPluginHandler().updateProgress(result);
                        }
                    }
                }
                mSmsHelper.finishRestore();
            }
        }
        Logger.info(TAG, "onRestore Mms count : " + mMmsCount);
        // MMS has no prepare step here; restoreNext both advances and restores in one call.
        if (mMmsCount > 0) {
            for (int i = 0; i < mMmsCount; i++) {
                if (!mIsCancel) {
                    synchronized (mLock) {
                        while (mIsPause) {
                            try {
                                Logger.info(TAG, "on pause wait lock here");
                                mLock.wait();
                            } catch (InterruptedException e) {
                                Logger.error(TAG, "process mms restore error.", e);
                            }
                        }
                    }
                    if (mMmsHelper.restoreNext(mContext)) {
                        mCompletedCount++;
                        result = new Bundle();
                        BRListener.ProgressConstants.Helper.putMaxCount(result, mMaxCount);
                        BRListener.ProgressConstants.Helper.putCompletedCount(result, mCompletedCount);
                        getBRPluginHandler().updateProgress(result);
                    }
                }
            }
        }

        // SDK_INT greater than P means API level 29 or higher.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Logger.info(TAG, "onRestore group chat count : " + mGroupChatCount);
            processRestore(bundle, mGroupChatHelper, mGroupChatCount, false);
            Logger.info(TAG, "onRestore delivery info count : " + mGroupDeliveryInfoCount);
            processRestore(bundle, mGroupDeliveryInfoHelper, mGroupDeliveryInfoCount, false);
            Logger.info(TAG, "onRestore chat count : " + mChatCount);
            processRestore(bundle, mRcsMessageHelper, mChatCount, true);

            Logger.info(TAG, "onRestore ft count : " + mFTCount);
            processRestore(bundle, mFileTransferHelper, mFTCount, true);
        } else {
            Logger.w(TAG, "Rcs messages can be restore after android P.");
        }
    }

    /**
     * Only sets the flag; the restore thread notices it at the start of its next item, so the
     * current item still finishes.
     */
    @Override
    public void onPause(Bundle bundle) {
        Logger.info(TAG, "onPause, bundle = " + bundle);
        mIsPause = true;
    }

    /**
     * The flag is cleared before notifying under the lock, so woken waiters see false and leave
     * their wait loop.
     */
    @Override
    public void onContinue(Bundle bundle) {
        Logger.info(TAG, "onContinue, bundle = " + bundle);
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Logger.info(TAG, "onContinue mLock.notifyAll()");
        }
    }

    /**
     * Pause is cleared as well as cancel being set, so a waiting loop wakes up and then skips all
     * remaining items.
     */
    @Override
    public void onCancel(Bundle bundle) {
        Logger.info(TAG, "onCancel, bundle = " + bundle);
        mIsCancel = true;
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Logger.info(TAG, "onCancel mLock.notifyAll()");
        }
    }

    /**
     * Finishes the MMS restore before releasing the helpers; each helper is null-checked because
     * onCreate may not have run.
     */
    @Override
    public Bundle onDestroy(Bundle bundle) {
        Logger.info(TAG, "onDestroy, bundle = " + bundle);
        if (mMmsHelper != null) {
            mMmsHelper.finishRestore();
        }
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

        //Release NMS resource
        if (mNmsHelper != null) {
            mNmsHelper.release();
        }

        Bundle result = new Bundle();
        // The result code is 3 when cancelled and 1 otherwise; the completed and maximum counts
        // show how many items got through.
        BRListener.ProgressConstants.Helper.putBRResult(result, mIsCancel ? 3 : 1);
        BRListener.ProgressConstants.Helper.putMaxCount(result, mMaxCount);

        BRListener.ProgressConstants.Helper.putCompletedCount(result, mCompletedCount);
        return result;

    }


}
