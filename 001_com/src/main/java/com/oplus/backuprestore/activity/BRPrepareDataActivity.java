package com.oplus.backuprestore.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.oplus.backuprestore.R;
import com.oplus.backuprestore.activity.adapter.BackupRestoreDataListAdapter;
import com.oplus.backuprestore.activity.backup.BackupProgressActivity;
import com.oplus.backuprestore.activity.restore.RestoreProgressActivity;
import com.oplus.foundation.activity.AbstractPrepareDataActivity;
import com.oplus.foundation.helper.DataHelper;
import com.oplus.foundation.model.BackupTaskManager;

import java.io.File;

/**
 * The choose-data screen of Backup &amp; restore: the data of this phone to back up, or, when
 * started with a backup folder (extra folderName), the data that backup holds. Its button starts
 * the backup ({@link BackupProgressActivity}) or the restore ({@link RestoreProgressActivity}) of
 * the chosen items.
 */
public class BRPrepareDataActivity extends AbstractPrepareDataActivity {
    private static final int LIST_MODE = 0;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.br_prepare_data_activity);
        // initViews reads dataHelper for the button text, so dataHelper has to be built first.
        dataHelper = new DataHelper(getIntent());
        initViews();
        dataTask = new BackupTaskManager(this, dataHelper.getRestoreFolder(this), this);
        dataTask.start();
    }

    @Override
    protected void initViews() {
        loadingView = findViewById(R.id.loading);
        emptyView = findViewById(R.id.empty_view);
        recyclerView = findViewById(R.id.recycler_view);
        actionButton = findViewById(R.id.action_button);
        adapter = new BackupRestoreDataListAdapter(this, dataLoader, LIST_MODE);
        // Re-evaluated on every selection change, so the button is enabled only while at least one
        // item is chosen.
        adapter.setActionCallback(() -> updateActionButtonState(adapter.hasAnySelected()));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        actionButton.setText(dataHelper.isRestore() ? R.string.br_start_restore : R.string.br_start_backup);
        actionButton.setOnClickListener(v -> {
            Class<?> screen = dataHelper.isRestore() ? RestoreProgressActivity.class : BackupProgressActivity.class;
            startActivity(dataHelper.createProgressIntent(this, screen, adapter.getSelectedItems()));
            // Finished so that Back from the progress screen skips this screen.
            finish();
        });
        // Disabled until the first selection.
        updateActionButtonState(false);
    }

    /** The list shows its counts; with nothing to choose, the screen says why. */
    @Override
    protected void updateSelectedInfo() {
        File folder = dataHelper.getRestoreFolder(this);
        // A backup folder that is no longer a directory shows that the backup is gone; no folder,
        // or one that still exists, shows that there is no data.
        emptyView.setText(folder != null && !folder.isDirectory() ? R.string.br_backup_gone : R.string.br_no_data);
        // The hint shows only while the list has no rows.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onAllDataLoaded() {
        loadingView.setVisibility(View.GONE);
    }
}
