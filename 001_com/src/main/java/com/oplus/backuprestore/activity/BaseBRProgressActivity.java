/*
 * Base progress screen for backup and restore built on AbstractProgressActivity. It sets the
 * success video before base creation and supplies a BackupRestoreProgressAdapter whose failure
 * text comes from the subclass's scheduleStartTask. The text menu either posts message 1281 while
 * work is in progress, or exits the app instance and finishes. Night-mode switches are forwarded
 * to the running task when it is a BackupRestoreTask.
 */
package com.oplus.backuprestore.activity;

import android.os.Bundle;

import com.oplus.backuprestore.R;
import com.oplus.backuprestore.activity.adapter.BackupRestoreProgressAdapter;
import com.oplus.foundation.activity.AbstractProgressActivity;
import com.oplus.foundation.activity.adapter.ProgressAdapter;
import com.oplus.foundation.controller.DataController;

public abstract class BaseBRProgressActivity extends AbstractProgressActivity {

    @Override
    protected String getItemTitle() {
        return getString(R.string.backup_app_only);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class
        // creates the screen.
        videoAssetPath = "video_asset/success_video_simple_low_res.mp4";
        super.onCreate(savedInstanceState);
    }

    protected abstract CharSequence scheduleStartTask();

    @Override
    protected ProgressAdapter createAdapter() {
        return new BackupRestoreProgressAdapter(this, mThumbnailLoader, mTransferType) {
            @Override
            protected CharSequence getTransferFailureText() {
                // Each request for failure text calls the subclass's scheduleStartTask.
                return scheduleStartTask();
            }
        };
    }

    @Override
    protected DataController createTransferManager() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onSuccessResume runs only once the transfer has been marked successful.
        if (mIsSuccess) {
            onSuccessResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onTextMenuClick() {
        if (isInProgress()) {
            // While a transfer is running, the screen stays open and message 1281 goes to the UI
            // handler instead.
            mUiHandler.obtainMessage(1281).sendToTarget();
        } else {
            if (mAppInstance != null) {
                mAppInstance.exit();
            }
            finish();
        }
    }

    @Override
    protected void switchNightOperation() {
        super.switchNightOperation();
        // Only a BackupRestoreTask receives the switch; other task types get just the base
        // behaviour.
        if (mTransferTask instanceof com.oplus.backuprestore.task.BackupRestoreTask) {
            ((com.oplus.backuprestore.task.BackupRestoreTask) mTransferTask).onNightModeSwitched();
        }
    }
}
