/*
 * Restores call-log entries from the XML file written during backup. onPrepare builds the file
 * path under the restore root and counts its records. onRestore reads all records, turns each into
 * a call-log insert and applies them in batches of BATCH_INSERT_CALL_LOG_COUNT, pausing and
 * stopping through mIsPause, mIsCancel and mLock. onDestroy deletes the file unless the source is
 * "BackupRestore" and reports the state and counts.
 */
package com.ixlalor.oneplus.plugins.communication.contacts;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.CallLog;
import android.util.Log;

import com.ixlalor.plugins.CallLog.CallRecordInfo;
import app.clone.backup.plugin.calllog.xml.CallLogXmlReader;
import com.oplus.backuprestore.common.utils.FileUtils;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CallLogRestorePlugin extends RestorePlugin {
    public static final String TAG = "CallLogRestorePlugin";
    public String mBackupFileName;
    public int mBackupMaxCount;
    public int mCompletedCount;
    public boolean mIsCancel;
    public boolean mIsPause;
    /**
     * Set by onRestore when its final flush leaves inserts unapplied; onDestroy then reports state
     * 2.
     */
    public boolean mInsertFailed;
    public static final int BATCH_INSERT_CALL_LOG_COUNT = 20;
    public Object mLock = new Object();

    /**
     * The list is cleared only when applyBatch succeeds. After a failure its operations stay in it
     * and are sent again with the next batch.
     */
    private void batchInsertCallLogs(ArrayList<ContentProviderOperation> ops) {
        if ((ops != null) && (ops.size() > 0)) {
            try {
                getContext().getContentResolver().applyBatch("call_log", ops);
                ops.clear();
            } catch (RemoteException e1) {
                e1.printStackTrace();
            } catch (OperationApplicationException e2) {
                e2.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one insert into CallLog.Calls from the record's number, duration, type, date and
     * cached name, number type and label. The city name is not restored.
     */
    private ContentProviderOperation getOneCallLogInsertOp(CallRecordInfo calllogInfo) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(CallLog.Calls.CONTENT_URI);
        builder.withValue(CallLog.Calls.NUMBER, calllogInfo.getNumber());

        builder.withValue(CallLog.Calls.DURATION, calllogInfo.getDuration());

        builder.withValue(CallLog.Calls.TYPE, calllogInfo.getType());

        builder.withValue(CallLog.Calls.DATE, calllogInfo.getDate());

        builder.withValue(CallLog.Calls.CACHED_NAME, calllogInfo.getName());

        builder.withValue(CallLog.Calls.CACHED_NUMBER_TYPE, calllogInfo.getNumberType());

        builder.withValue(CallLog.Calls.CACHED_NUMBER_LABEL, calllogInfo.getNumberLabel());

        return builder.build();
    }
    @Override
    public void onCancel(Bundle bundle) {
        Logger.info(TAG, "onCancel, bundle = " + bundle);
        // Clearing the pause flag and notifying lets a paused onRestore loop wake and see the
        // cancel.
        mIsCancel = true;
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Log.i(TAG, "onCancel mLock.notifyAll()");
        }
    }

    @Override
    public void onContinue(Bundle bundle) {
        Logger.info(TAG, "onContinue, bundle = " + bundle);
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Log.i(TAG, "onContinue mLock.notifyAll()");
        }
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler) {
        super.onCreate(context, handler);
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        Logger.info(TAG, "onDestroy, bundle = " + bundle);

        // The received XML is deleted in every case, including after a cancel; a local backup
        // ("BackupRestore") keeps it for its next restore.
        if (!"BackupRestore".equals(getBREngineConfig().getSource())) {
            File calllogXmlInstance = new File(mBackupFileName);
            FileUtils.deleteFileOrFolder(calllogXmlInstance);
        }

        Bundle resultBundle = new Bundle();
        // Cancel takes precedence: state 3 if cancelled, else 2 if inserts failed, else 1.
        int state = 1;
        if (mIsCancel) {
            state = 3;
        } else if (mInsertFailed) {
            state = 2;
        }
        BRListener.ProgressConstants.Helper.putBRResult(resultBundle, state);
        BRListener.ProgressConstants.Helper.putMaxCount(resultBundle, mBackupMaxCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(resultBundle, mCompletedCount);
        return resultBundle;
    }

    @Override
    public void onPause(Bundle bundle) {
        Logger.info(TAG, "onPause, bundle = " + bundle);
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        Logger.info(TAG, "onPrepare, bundle = " + bundle);
        String callLogXmlFilePath = getBREngineConfig(bundle).getRestoreRootPath() + File.separator + "OnePlusCallLogBR";

        // When CheckUtils reports no support, the path's "Backup/ChangeOver" segment is rewritten
        // to "opbackup/ChangeOver".
        if (!CheckUtils.isPairedSupportRootPathOPBackup()) {
            callLogXmlFilePath = callLogXmlFilePath.replace("Backup/ChangeOver", "opbackup/ChangeOver");
        }

        callLogXmlFilePath += File.separator + "OnePlusCallLog.xml";
        mBackupFileName = callLogXmlFilePath;
        File calllogXmlInstance = new File(mBackupFileName);
        FileUtils.prepareFile(calllogXmlInstance);

        // The record count read from the file becomes the maximum reported for progress and in the
        // result.
        mBackupMaxCount = CallLogXmlReader.countCallLogs(mBackupFileName);

        Bundle resultBundle = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(resultBundle, mBackupMaxCount);
        return resultBundle;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        Logger.info(TAG, "onPreview, bundle = " + bundle);
        // Preview runs the full prepare, so it also sets mBackupFileName and mBackupMaxCount for a
        // later restore.
        return onPrepare(bundle);
    }

    @Override
    public void onRestore(Bundle bundle) {
        Logger.info(TAG, "onRestore, bundle = " + bundle);
        List<CallRecordInfo> calllogList = CallLogXmlReader.readCallLogs(mBackupFileName);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        for (int i=0; i<calllogList.size(); i++) {
            // The cancel check comes before the pause wait, so a cancel received while paused is
            // seen only on the next record.
            if (mIsCancel) {
                break;
            }

            synchronized (mLock) {
                while (mIsPause) {
                    try {
                        Log.i(TAG, "on pause wait lock here");
                        mLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            ops.add(getOneCallLogInsertOp(calllogList.get(i)));
            // Operations are applied each time the list reaches a multiple of 20. If the batch at
            // 20 fails, those 20 stay queued, and when the list reaches 40 all 40 are sent
            // together.
            if (!mIsCancel && ops.size() % BATCH_INSERT_CALL_LOG_COUNT == 0) {
                batchInsertCallLogs(ops);
            }

            // Update counter and UI
            mCompletedCount++;
            updateProgress();
        }

        // Flushes the remainder that did not fill a batch; what the provider still refuses is not
        // restored.
        if (!mIsCancel) {
            batchInsertCallLogs(ops);
            // For 45 records, batches of 20 and 20 go out in the loop and 5 remain. If that last
            // flush fails, mCompletedCount drops from 45 to 40 and the result reports the failure.
            mInsertFailed = !ops.isEmpty();
            mCompletedCount -= ops.size();
        }
    }

    private void updateProgress() {
        Bundle progressBundle = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(progressBundle, mBackupMaxCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(progressBundle, mCompletedCount);
        getBRPluginHandler().updateProgress(progressBundle);
    }
}
