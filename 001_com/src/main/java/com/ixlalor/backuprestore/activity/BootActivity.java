/*
 * Launch entry point that records the first run, then hands off either to the authorization
 * request or to the main changeover screen, finishing in both cases.
 */
package com.ixlalor.backuprestore.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import common.core.support.utils.AuthorizationHelper;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backuprestore.R;
import com.ixlalor.changeover.OPChangeOverMainActivity;
import com.ixlalor.changeover.utils.VersionUtils;

public class BootActivity extends Activity {
    public final void startMainActivity() {
        // Forwards the isRequestPermissionForOplusSwitch extra, which is false when the launch
        // intent lacks it; when true, an extra launch flag is added. Finishes so this screen
        // leaves the back stack.
        boolean isRequestPermissionForOplusSwitch = false;
        Intent startIntent = getIntent();
        if (startIntent != null) {
            isRequestPermissionForOplusSwitch = getIntent().getBooleanExtra("isRequestPermissionForOplusSwitch", false);
            Logger.d("BootActivity", "isRequestPermissionForOplusSwitch = " + isRequestPermissionForOplusSwitch);
        }
        Intent intent = new Intent(this, OPChangeOverMainActivity.class);
        intent.putExtra("isRequestPermissionForOplusSwitch", isRequestPermissionForOplusSwitch);
        if (isRequestPermissionForOplusSwitch) {
            intent.addFlags(32768);
        }
        startActivity(intent);
        finish();
    }

    public final void requestAuthorization() {
        // Hands the request to AuthorizationHelper and finishes without opening the main screen.
        AuthorizationHelper.requestAuthorization(this);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a preferences file named after the package.
        SharedPreferences sp = getSharedPreferences(getPackageName(), 0);
        // The first launch only stores hadShow; later launches cancel the notification whose id is
        // this drawable's resource id.
        if (sp.getBoolean("hadShow", false)) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(R.drawable.oneplus_switch_small_icon);
        } else {
            sp.edit().putBoolean("hadShow", true).apply();
        }
        boolean isSupportUsvMode = VersionUtils.isSupportUsvMode();
        boolean isUsvAuthorization = VersionUtils.isAuthorization(this);
        Logger.info("BootActivity", "isSupportUsvMode: " + isSupportUsvMode + " isAuthorization: " + isUsvAuthorization);
        // Authorization is requested only when USV mode is supported and not yet granted;
        // otherwise the main screen opens.
        if (isSupportUsvMode && !isUsvAuthorization) {
            requestAuthorization();
        } else {
            startMainActivity();
        }
        // Still runs after the hand-off, since neither startActivity nor finish ends onCreate.
        if (getExternalCacheDir() != null) {
            Logger.d("BootActivity", " getExternalCacheDir().getAbsolutePath(): " + getExternalCacheDir().getAbsolutePath());
        }
    }
}
