/*
 * Runs a local backup. It picks a folder under the personal-data backup path named from the start
 * time, then hands the selected data types and packages to a BackupRestoreTask of type
 * CacheManager.TYPE_BACKUP. When the task calls onBackupEnd, it shows the result in the title. The
 * transfer type is assigned before super.onCreate runs. mTitleView, mAdapter, mTransferTask and
 * onTransferEnd all come from the base class.
 */
package com.oplus.backuprestore.activity.backup;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.oplus.backuprestore.R;
import com.oplus.backuprestore.activity.BaseBRProgressActivity;
import com.oplus.backuprestore.task.BackupRestoreTask;
import com.oplus.foundation.helper.DataHelper;
import com.oplus.foundation.model.DataItem;

import java.io.File;
import java.util.ArrayList;

import kotlin.Unit;
import processor.CacheManager;

/**
 * Backup progress of Backup &amp; restore: backs up the chosen items into a new folder of the
 * backup path, named by the time the backup starts, which the home then lists (a failed backup
 * leaves none).
 */
public class BackupProgressActivity extends BaseBRProgressActivity {
    private static final int TRANSFER_TYPE_BACKUP = 1;
    /**
     * Year, month, day, an underscore, then 24-hour hour, minute and second, so names sort by
     * start time; two backups started within the same second would get the same name.
     */
    private static final String FOLDER_NAME_FORMAT = "yyyyMMdd_HHmmss";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mTransferType = TRANSFER_TYPE_BACKUP;
        super.onCreate(savedInstanceState);
        String root = SDCardUtils.getPersonalDataBackupPath(this);
        // With no backup path, the screen ends at once as failed and no task is created or stored.
        if (root == null) {
            mTitleView.setText(R.string.backup_fail);
            onTransferEnd(false);
            return;
        }
        String folder = DateFormat.format(FOLDER_NAME_FORMAT, System.currentTimeMillis()).toString();
        BackupRestoreTask task = new BackupRestoreTask(this, CacheManager.TYPE_BACKUP,
                new File(root, folder).getPath(), mAdapter, this::onBackupEnd);
        mTransferTask = task;
        mTitleView.setText(R.string.state_backuping);
        ArrayList<String> types = new ArrayList<>();
        // Only each selected item's type goes to the task; the chosen packages are passed
        // separately.
        for (DataItem item : DataHelper.getSelectedItems(getIntent())) {
            types.add(item.type);
        }
        task.start(types, DataHelper.getSelectedPackages(getIntent()));
    }

    /**
     * The task calls back with a Kotlin function, so this returns Unit.INSTANCE. A missing
     * "is_success" reads as false, and a non-empty "subTitle" is added as a second title line.
     */
    private Unit onBackupEnd(Bundle bundle) {
        boolean success = bundle.getBoolean("is_success");
        String summary = bundle.getString("subTitle");
        String title = getString(success ? R.string.op_backup_done : R.string.backup_fail);
        mTitleView.setText(TextUtils.isEmpty(summary) ? title : title + "\n" + summary);
        onTransferEnd(success);
        return Unit.INSTANCE;
    }

    /** The text of a failed item. */
    @Override
    protected CharSequence scheduleStartTask() {
        return getString(R.string.backup_fail);
    }
}
