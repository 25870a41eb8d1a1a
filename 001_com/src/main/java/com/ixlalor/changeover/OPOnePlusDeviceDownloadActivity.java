/*
 * Screen before the device-to-device transfer starts. It chooses one of two layouts by a
 * reflective feature check and keeps battery level and charging state current through a
 * BatteryReceiver. On the button tap, low battery without a charger shows a warning dialog.
 * Otherwise runtime permissions are requested through PermissionHelper, and its callback prepares
 * TransferHelper and opens OPChangeOverApActivity with a boolean extra set to true. The receiver
 * also closes the warning once the battery recovers, and onDestroy unregisters it.
 */
package com.ixlalor.changeover;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import backup.core.common.transfer.client.helper.TransferHelper;
import com.oplus.backuprestore.common.utils.Logger;
import shared.foundation.app.helper.PermissionHelper;
import shared.foundation.ui.dialog.DialogHelper;

import com.ixlalor.backuprestore.R;
import com.ixlalor.lib.widget.button.OPButton;
import com.ixlalor.oneplus.widget.OPFourDotIndicator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OPOnePlusDeviceDownloadActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "OPOnePlusDeviceDownloadActivity";
    /**
     * The threshold checks in onClick and checkLowBatteryDialog use the literal 30, the same
     * value.
     */
    public static final int REQUIRED_MIN_BATTERY_LEVEL = 30;
    public boolean isOverSea = false;
    public OPFourDotIndicator indicator;
    public OPButton btn;
    public DialogHelper mLowBatteryDialog;
    public BatteryReceiver mReceiver;
    /**
     * Stays 0 until the first BATTERY_CHANGED broadcast arrives. onClick treats 0 as unknown and
     * does not block on it.
     */
    public int mBatteryLevel;
    public boolean mIsCharging;
    public Dialog requestGrantRuntimePermissionDialog;
    public PermissionHelper mRuntimePermissionAlert;

    /**
     * Closes an open warning once the level reaches 30 or charging starts; at 29 without a charger
     * it stays open.
     */
    private void checkLowBatteryDialog() {
        if (this.mBatteryLevel >= 30 || this.mIsCharging) {
            if (this.mLowBatteryDialog != null && this.mLowBatteryDialog.isShowing()) {
                this.mLowBatteryDialog.dismiss();
                this.mLowBatteryDialog = null;
            }
        }

    }

    /**
     * Calls android.util.OpFeatures.isSupport with the array {1} through reflection. When the
     * class is missing, cls stays null, the exception from getMethod is caught, and the method
     * returns false, as it does for every other failure.
     */
    private boolean isO2() {
        Class cls = null;
        try {
            cls = Class.forName("android.util.OpFeatures");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        Method m;
        try {
            m = cls.getMethod("isSupport", new Class[]{int[].class});
        } catch (NoSuchMethodException e3) {
            e3.printStackTrace();
            return false;
        } catch (Exception e4) {
            e4.printStackTrace();
            return false;
        }
        try {
            return ((Boolean) m.invoke(null, new Object[]{new int[]{1}})).booleanValue();
        } catch (IllegalAccessException e5) {
            e5.printStackTrace();
            return false;
        } catch (InvocationTargetException e6) {
            e6.printStackTrace();
            return false;
        } catch (Exception e8) {
            e8.printStackTrace();
            return false;
        }
    }

    private void findViews() {
        this.indicator = findViewById(R.id.top_indicator);
        this.indicator.setStep(1);
        this.btn = findViewById(R.id.btn);
        this.btn.setOnClickListener(this);
    }

    private void showLowBatteryDialog() {
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
        builder.setTitle(getString(R.string.op_low_battery_dlg_title));
        builder.setMessage(getString(R.string.op_low_battery_dlg_message));
        builder.setPositiveButton(getString(R.string.op_low_battery_dlg_btn_text), null);
        this.mLowBatteryDialog = builder.create();
        this.mLowBatteryDialog.show();
    }

    private void launchCreateHotspotActivity() {
        Intent intent = new Intent();
        intent.setClass(this, OPChangeOverApActivity.class);
        intent.putExtra("isOnePlusDevice", true);
        startActivity(intent);
    }

    /**
     * BATTERY_CHANGED is a sticky platform broadcast, so registering usually delivers the current
     * level right away. The power connected and disconnected actions arrive only when the state
     * changes.
     */
    private void registerBatteryReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        this.mReceiver = new BatteryReceiver();
        registerReceiver(this.mReceiver, filter);
    }

    /**
     * Opens the next screen directly; no dialog is shown on this path.
     */
    private void showRequestGrantRuntimePermissionDialogIfNeed() {
        launchCreateHotspotActivity();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn) {
            // Level 25 without a charger shows the warning. Level 25 while charging, level 30, or
            // level 0 before any broadcast goes on to the permission request.
            if (this.mBatteryLevel != 0 && this.mBatteryLevel < 30 && !this.mIsCharging) {
                showLowBatteryDialog();
            } else {
                // The helper is kept in a field so onRequestPermissionsResult can pass the result
                // back to it.
                this.mRuntimePermissionAlert = new PermissionHelper(this, new PermissionHelper.Callback() {
                    @Override
                    public void onResult(boolean forSetKeguard) {
                        // The callback's flag is ignored. TransferHelper is prepared before the
                        // next screen opens.
                        TransferHelper.prepare(OPOnePlusDeviceDownloadActivity.this);
                        OPOnePlusDeviceDownloadActivity.this.showRequestGrantRuntimePermissionDialogIfNeed();
                    }
                });
                this.mRuntimePermissionAlert.requestPermissions(this, 1);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isOverSea = isO2();
        // The reflective check decides which of the two layouts is inflated, so it must run before
        // setContentView.
        setContentView(this.isOverSea ? R.layout.oneplus_device_download_activity_oversea : R.layout.oneplus_device_download_activity);
        findViews();
        registerBatteryReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared after unregistering so a repeated call does not unregister twice.
        if (this.mReceiver != null) {
            unregisterReceiver(this.mReceiver);
            this.mReceiver = null;
        }
        if (this.mLowBatteryDialog != null && this.mLowBatteryDialog.isShowing()) {
            this.mLowBatteryDialog.dismiss();
            this.mLowBatteryDialog = null;
        }
        if (this.requestGrantRuntimePermissionDialog != null && this.requestGrantRuntimePermissionDialog.isShowing()) {
            this.requestGrantRuntimePermissionDialog.dismiss();
            this.requestGrantRuntimePermissionDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper exists only after the first button tap, so results arriving earlier are not
        // forwarded.
        if (this.mRuntimePermissionAlert != null) {
            this.mRuntimePermissionAlert.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts true and is cleared below unless status is 2 or 5, which are BatteryManager's
            // charging and full states.
            boolean z = true;
            String action = intent.getAction();
            if (action.equals("android.intent.action.ACTION_POWER_CONNECTED")) {
                OPOnePlusDeviceDownloadActivity.this.mIsCharging = true;
            } else if (action.equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
                OPOnePlusDeviceDownloadActivity.this.mIsCharging = false;
            } else if (action.equals("android.intent.action.BATTERY_CHANGED")) {
                // A missing "level" extra reads as 0, the same value onClick treats as unknown.
                OPOnePlusDeviceDownloadActivity.this.mBatteryLevel = intent.getIntExtra("level", 0);
                int status = intent.getIntExtra("status", -1);
                OPOnePlusDeviceDownloadActivity oPOnePlusDeviceDownloadActivity = OPOnePlusDeviceDownloadActivity.this;
                if (!(status == 2 || status == 5)) {
                    z = false;
                }
                oPOnePlusDeviceDownloadActivity.mIsCharging = z;
            }
            // Every broadcast ends by logging the state and re-checking whether an open warning
            // can close.
            Logger.info(OPOnePlusDeviceDownloadActivity.TAG, "mIsCharging = " + OPOnePlusDeviceDownloadActivity.this.mIsCharging + ", mBatteryLevel = " + OPOnePlusDeviceDownloadActivity.this.mBatteryLevel);
            OPOnePlusDeviceDownloadActivity.this.checkLowBatteryDialog();
        }
    }
}
