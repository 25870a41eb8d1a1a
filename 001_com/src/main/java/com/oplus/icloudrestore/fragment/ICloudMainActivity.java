package com.oplus.icloudrestore.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixlalor.backuprestore.R;
import com.oplus.backuprestore.common.utils.Logger;

/**
 * Start of the import from the other platform's cloud account: it opens the data-sync screen,
 * which signs in and imports, at the step this screen was opened with ("EXTRA_PROCESS_STEP",
 * 1 when not given).
 */
public class ICloudMainActivity extends Activity {
    private static final String TAG = "ICloudMainActivity";
    public static final String DATA_SYNC_ACTIVITY = "com.oplus.icloudrestore.fragment.ICloudDataSyncActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent().setClassName(this, DATA_SYNC_ACTIVITY);
        intent.putExtra("EXTRA_PROCESS_STEP", getIntent().getIntExtra("EXTRA_PROCESS_STEP", 1));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "cloud import not available: " + e.getMessage());
            Toast.makeText(this, R.string.op_icloud_not_available, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
