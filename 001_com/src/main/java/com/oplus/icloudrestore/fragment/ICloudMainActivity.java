package com.oplus.icloudrestore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.icloudrestore.R;

import cloudaccount.CloudAccountSignIn;
import utils.ICloudSession;

/**
 * Start of the import from the other platform's cloud account (step 1, "EXTRA_PROCESS_STEP"):
 * signing in to the account opens the data-sync screen (step 3), which lists and imports what the
 * account holds and comes back here when its loading is stopped.
 */
public class ICloudMainActivity extends ICloudBaseActivity {
    private static final String TAG = "ICloudMainActivity";
    public Button signInButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icloud_activity_main);
        signInButton = findViewById(R.id.icloud_btn_sign_in);
        signInButton.setOnClickListener(v -> signIn());
    }

    public final void signIn() {
        // The dsid may be empty when no account was signed in. It is stored and the sync screen
        // opens either way.
        String dsid = CloudAccountSignIn.signIn();
        Logger.d(TAG, "signIn: signed in " + !dsid.isEmpty());
        ICloudSession.getInstance().setDsid(dsid);
        Intent intent = new Intent(this, ICloudDataSyncActivity.class);
        intent.putExtra("EXTRA_PROCESS_STEP", 3);
        startActivity(intent);
        // Finished so this screen is not left under the sync screen.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes the screen outright, the same as the home arrow.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
