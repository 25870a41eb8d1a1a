/*
 * Restores text messages from a backup folder through SmsHelper. onPrepare, which onPreview simply
 * calls, sets the helper's mode from the engine source, opens the SMS file under the restore root,
 * and takes the message count from finishRestore. onRestore opens the file again and makes one
 * restore attempt per counted message, reading each node from the helper and reporting progress
 * after each success, then calls finish. Pause, continue and cancel act between messages through
 * flags and a wait/notify on mLock.
 */
package com.ixlalor.plugins.mms;

import android.content.Context;
import android.os.Bundle;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin;
import com.ixlalor.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backuprestore.common.utils.LogUtils;

import backup.sms.SmsHelper;

public class SmsRestorePlugin extends RestorePlugin {
    private static final String TAG = "SmsPlugin_Restore";
    private int mCompletedCount = 0;
    /**
     * Stays 0 until onPrepare runs, and every report uses it unclamped.
     */
    private int mMaxCount = 0;
    private int mSmsCount = 0;
    /**
     * Set by each openSmsFile call, in onPrepare and again in onRestore.
     */
    private boolean mPerpareForRestore;
    private boolean mIsChangeOver;
    private Context mContext;
    private SmsHelper mSmsHelper;
    private Object mLock = new Object();
    private boolean mIsCancel = false;
    private boolean mIsPause = false;

    @Override
    public void onCancel(Bundle bundle) {
        LogUtils.i(TAG, "onCancel, bundle = " + bundle);
        mIsCancel = true;
        // Clearing the pause flag before notifying lets a paused restore loop wake, see mIsCancel
        // and stop.
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            LogUtils.i(TAG, "onCancel mLock.notifyAll()");
        }
    }

    @Override
    public void onContinue(Bundle bundle) {
        LogUtils.i(TAG, "onContinue, bundle = " + bundle);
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
        mSmsHelper.initCursor(mContext);
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        LogUtils.i(TAG, "onDestroy, bundle = " + bundle);
        if (mSmsHelper != null) {
            mSmsHelper.closeAll();
        }

        Bundle b = new Bundle();
        ProgressHelper.putBRResult(b, mIsCancel ? 3 : 1);
        // Counts reflect the last onPrepare and the successful restores; the result is 3 if
        // cancelled and 1 otherwise.
        ProgressHelper.putMaxCount(b, mMaxCount);
        ProgressHelper.putCompletedCount(b, mCompletedCount);
        return b;
    }

    @Override
    public void onPause(Bundle bundle) {
        LogUtils.i(TAG, "onPause, bundle = " + bundle);
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        LogUtils.i(TAG, "onPrepare, bundle = " + bundle);
        BREngineConfig config = getBREngineConfig();
        mIsChangeOver = "PhoneClone".equals(config.getSource());
        LogUtils.i(TAG, "onPrepare mIsChangeOver = " + mIsChangeOver);

        mSmsHelper.setActive(mIsChangeOver);

        // The open result is stored in mPerpareForRestore, and the count is read only when it is
        // true; otherwise mSmsCount keeps its previous value, which is 0 on a first call.
        if (mPerpareForRestore = mSmsHelper.openSmsFile(config.getRestoreRootPath())) {
            mSmsCount = mSmsHelper.finishRestore();
        }

        // mMaxCount mirrors mSmsCount on every call, since onPreview and onPrepare both end up
        // here.
        mMaxCount = mSmsCount;
        Bundle result = new Bundle();
        ProgressHelper.putMaxCount(result, mMaxCount);
        return result;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        LogUtils.i(TAG, "onPreview, bundle = " + bundle);
        // Preview runs the full prepare, so the file is also opened and counted here.
        return onPrepare(bundle);
    }

    @Override
    public void onRestore(Bundle bundle) {
        LogUtils.i(TAG, "onRestore, bundle = " + bundle);
        LogUtils.i(TAG, "onRestore Sms count : " + mSmsCount);
        if (mSmsCount > 0) {
            // openSmsFile runs again here; if it now fails, nothing is restored and finish is not
            // called.
            mPerpareForRestore = mSmsHelper.openSmsFile(getBREngineConfig().getRestoreRootPath());
            if (mPerpareForRestore) {
                for (int i = 0; i < mSmsCount; i++) {
                    if (mIsCancel) {
                        break;
                    }
                    synchronized (mLock) {
                        // The check is held under mLock, so a notifyAll from onContinue or
                        // onCancel cannot be missed between the check and the wait.
                        while (mIsPause) {
                            try {
                                LogUtils.i(TAG, "on pause wait lock here");
                                mLock.wait();
                            } catch (InterruptedException e) {
                                LogUtils.e(TAG, "process sms restore error.", e);
                            }
                        }
                    }
                    // Each iteration reads one node whether or not the restore succeeds; a failure
                    // is not counted, so completed can end below max.
                    if (mSmsHelper.restoreSms(mContext, mSmsHelper.readSmsNode())) {
                        mCompletedCount++;
                        Bundle progress = new Bundle();
                        ProgressHelper.putMaxCount(progress, mMaxCount);
                        ProgressHelper.putCompletedCount(progress, mCompletedCount);
                        getBRPluginHandler().updateProgress(progress);
                    }
                }
                // finish also runs when the loop stopped early on cancel.
                mSmsHelper.finish();
            }
        }
    }
}
