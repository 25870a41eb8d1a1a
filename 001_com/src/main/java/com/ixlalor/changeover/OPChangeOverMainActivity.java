/*
 * Serves as the entry screen for phone-to-phone transfer. Depending on isOnePlusOs30, it shows
 * either a two-choice device picker or a single button. Each choice passes through permission,
 * usage-access, GPS, mobile-data and precheck gates before the next screen opens. The new-phone
 * choice runs through startNewPhoneSetup to setupNewPhone and opens
 * OPChangeOverSelectPreviousDevice. The other-device choice and the third button both end in the
 * QR CaptureActivity, started for result with request code 1. A single permissionHelper is shared
 * by all flows: while a request is pending, the next step is parked in its callback instead of
 * running at once.
 */
package com.ixlalor.changeover;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import shared.foundation.app.UsageStatsUtils;
import com.oplus.backuprestore.utils.StatisticsUtils;
import lib.clone.platform.hotspot.HotspotFeatureChecker;
import shared.foundation.app.helper.PermissionHelper;
import base.common.support.feedback.FeedbackManager;
import base.common.support.notification.PermissionNotification;
import com.oplus.backuprestore.common.utils.Logger;
import base.common.support.util.PrecheckUtils;
import base.common.transfer.device.NetworkUtils;
import backup.foundation.base.utils.GuestModeUtils;
import base.common.transfer.feature.manager.SwitchManager;
import base.common.transfer.feature.switching.SwitchPreferences;
import base.common.transfer.feature.switching.SwitchStateUtils;
import lib.clone.core.ap.ApManager;
import lib.clone.core.ap.ApReleaser;
import lib.clone.core.ap.BleScanner;
import shared.foundation.ui.dialog.DialogHelper;

import com.google.zxing.client.android.CaptureActivity;
import com.ixlalor.backuprestore.R;
import com.oplus.backuprestore.activity.BackupRestoreMainActivity;
import com.ixlalor.changeover.utils.VersionUtils;
import com.ixlalor.lib.widget.button.OPButton;
import com.ixlalor.oneplus.utils.CheckUtils;
import com.ixlalor.oneplus.widget.OPTwoIconTextView;

public class OPChangeOverMainActivity extends AbsBackupRestoreMainActivity {
    /**
     * Kept after showing so onResume can close it once mobile data is off, and onDestroy can
     * dismiss it.
     */
    public Dialog mobileDataDialog;
    /**
     * Set when startOldPhoneConnection launches the scanner and cleared in each onResume, so a
     * second tap cannot open the scanner twice.
     */
    public volatile boolean oldPhoneClicked;
    /**
     * Read once in onCreate. It picks the layout, whether findViews runs, whether the settings
     * menu item is removed and whether onResume checks the mobile-data dialog.
     */
    public boolean isOnePlusOs30;
    public RelativeLayout oneplusDeviceLayout;
    public RelativeLayout otherDeviceLayout;
    public OPTwoIconTextView toMbrView;
    public LinearLayout deviceSelectContainer;
    public OPButton thirdButton;

    public OPChangeOverMainActivity() {
        this.oldPhoneClicked = false;
    }

    @Override
    public void onUsageStatsChecked() {
        this.checkPermissionThenScan();
    }

    /**
     * Defers prepareOldPhoneScan until an outstanding permission request reports back. The result
     * flag is ignored, so scan preparation proceeds whether or not the permissions were granted.
     */
    public final void checkPermissionThenScan() {
        if (this.permissionHelper.isRequestPending()) {
            this.permissionHelper.setCallback(new PermissionHelper.Callback() {
                @Override
                public void onResult(final boolean b) {
                    OPChangeOverMainActivity.this.prepareOldPhoneScan();
                }
            });
        }
        else {
            this.prepareOldPhoneScan();
        }
    }

    /**
     * Decides in one of two ways. When the hotspot feature is supported, it asks LocationManager
     * about the GPS provider. Otherwise it reads the secure location mode, falling back to 0 when
     * unset, so 0 and every other mode except 3 return false.
     */
    public final boolean isGpsOn(final Context context) {
        if (HotspotFeatureChecker.isSupported()) {
            final LocationManager locationManager = (LocationManager)context.getSystemService("location");
            if (locationManager == null) {
                Logger.info("OPChangeOverMainActivity", "isGpsOn, LocationManager is null");
                return false;
            }
            return locationManager.isProviderEnabled("gps");
        }
        else {
            // location mode 3 is high accuracy
            final int int1 = Settings.Secure.getInt(context.getContentResolver(), "location_mode", 0);
            Logger.info("OPChangeOverMainActivity", "isGpsOn = " + (int1 == 3) + ", mode = " + int1);
            return 3 == int1;
        }
    }

    /**
     * Shows a short warning toast, then opens the system location settings. If no activity handles
     * that action, the exception is only printed and the user stays here with just the toast.
     */
    public final void launchGpsSettings() {
        Logger.info("OPChangeOverMainActivity", "launchGps");
        Toast.makeText((Context)this, this.getString(R.string.op_gps_off_warn_msg), Toast.LENGTH_SHORT).show();
        final Intent intent = new Intent();
        intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
        intent.setFlags(268435456);
        try {
            this.startActivity(intent);
        }
        catch (final ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.third_btn: {
                // The third button builds a fresh helper on every tap, replacing the one from
                // initPermissionHelper, so flows started afterwards use this instance.
                this.permissionHelper = new PermissionHelper(this, new PermissionHelper.Callback() {
                    @Override
                    public void onResult(final boolean b) {
                    }
                });
                // Both branches install the same callback, which requires usage access and then
                // granted permissions before startOldPhoneConnection runs. Only when no request is
                // pending does the code ask for permissions itself, with request code 1.
                if (this.permissionHelper.isRequestPending()) {
                    this.permissionHelper.setCallback(new PermissionHelper.Callback() {
                        @Override
                        public void onResult(final boolean b) {
                            if (!OPChangeOverMainActivity.this.ensureUsageAccess()) {
                                return;
                            }
                            if (!OPChangeOverMainActivity.this.permissionHelper.isGranted()) {
                                return;
                            }
                            OPChangeOverMainActivity.this.startOldPhoneConnection();
                        }
                    });
                    return;
                }
                this.permissionHelper.setCallback(new PermissionHelper.Callback() {
                    @Override
                    public void onResult(final boolean b) {
                        if (!OPChangeOverMainActivity.this.ensureUsageAccess()) {
                            return;
                        }
                        if (!OPChangeOverMainActivity.this.permissionHelper.isGranted()) {
                            return;
                        }
                        OPChangeOverMainActivity.this.startOldPhoneConnection();
                    }
                });
                this.permissionHelper.requestPermissions(this, 1);
                return;
            }
            case R.id.oneplus_device_parent:
                this.onOnePlusDeviceSelected();
                break;
            case R.id.other_device_parent:
                this.onOtherDeviceSelected();
                break;

            case R.id.to_mbr:
                this.openBackupRestoreWithCheck();
                return;


            case R.id.user_terms: {
                this.openUserTermsActivity();
                return;
            }
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        boolean b = false;
        // Below API 23, a window feature is requested and a theme set before super.onCreate,
        // because window features must be requested before any content is added. b remembers this
        // so the action bar can be made transparent and flat further down.
        if (Build.VERSION.SDK_INT < 23) {
            this.getWindow().requestFeature(9);
            this.setTheme(R.style.Lollipop_STYLE);
            b = true;
        }
        super.onCreate(bundle);
        // In guest mode only the dialog is shown and setup stops here, so no layout is set and no
        // permission helper is initialised.
        if (GuestModeUtils.isGuestMode()) {
            this.showGuestModeDialog();
            return;
        }
        if (b && this.getActionBar() != null) {
            this.getActionBar().setBackgroundDrawable(new ColorDrawable(0));
            this.getActionBar().setElevation(0.0f);
        }

        isOnePlusOs30 = VersionUtils.isAboveOnePlusOS30();

        if (isOnePlusOs30) {
            this.setContentView(R.layout.op_change_over_main_activity);
            this.findViews();
            // When CheckUtils.isSDM845 returns true, the picker container gets alternate left and
            // right margins taken from dimension resources.
            if (CheckUtils.isSDM845(this)) {
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.deviceSelectContainer.getLayoutParams();
                layoutParams.leftMargin = (int) this.getResources().getDimension(R.dimen.oneplus_contorl_layout_margin_left2);
                layoutParams.rightMargin = (int) this.getResources().getDimension(R.dimen.oneplus_contorl_layout_margin_right2);
                this.deviceSelectContainer.setLayoutParams(layoutParams);
            }
        } else {
            // This layout has only the third button and the terms link, and both are routed to
            // onClick.
            this.setContentView(R.layout.op_change_over_third_main_activity);
            thirdButton = findViewById(R.id.third_btn);
            messageView = findViewById(R.id.user_terms);
            if (Build.VERSION.SDK_INT == 21) {
                thirdButton.setBackgroundColor(-15658735);
            }

            thirdButton.setOnClickListener(this);
            messageView.setOnClickListener(this);
        }
        this.getWindow().setNavigationBarColor(this.getResources().getColor(R.color.oneplus_contorl_bg_color_cardview_light));
        // Permission setup runs after the content view is set. Storage permission is requested at
        // once only if the helper exists, some permission is still missing and the superclass flag
        // isRequestPermissionForOplusSwitch is set.
        this.initPermissionHelper();
        this.retryPermissionCheck();
        if (this.permissionHelper != null && !PermissionHelper.hasAllPermissions((Context)this) && isRequestPermissionForOplusSwitch) {
            this.requestStoragePermission();
        }
    }

    /**
     * Binds the picker views of the isOnePlusOs30 layout and routes all four clicks to onClick. It
     * must run after setContentView with that layout, or findViewById returns null.
     */
    public final void findViews() {
        oneplusDeviceLayout = findViewById(R.id.oneplus_device_parent);
        otherDeviceLayout = findViewById(R.id.other_device_parent);
        toMbrView = findViewById(R.id.to_mbr);
        messageView = findViewById(R.id.user_terms);
        deviceSelectContainer = findViewById(R.id.device_select_container);
        oneplusDeviceLayout.setOnClickListener(this);
        otherDeviceLayout.setOnClickListener(this);
        toMbrView.setOnClickListener(this);
        messageView.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_q_and_a, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Closes the mobile-data dialog if it is still showing, removes the permission
        // notification shown by onResume and releases the feedback manager singleton.
        super.onDestroy();
        if (this.mobileDataDialog != null && this.mobileDataDialog.isShowing()) {
            this.mobileDataDialog.dismiss();
            this.mobileDataDialog = null;
        }
        PermissionNotification.cancel((Context)this);
        FeedbackManager.getInstance().release();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_qa) {
            this.openQuestionAndAnswer();
        }
        else if (menuItem.getItemId() == R.id.menu_setting) {
            this.openSettings();
        }
        else if (menuItem.getItemId() == R.id.menu_about) {
            this.openAbout();
        }
        else if (menuItem.getItemId() == R.id.user_feedback) {
            this.openFeedback();
        }
        // Every item still falls through to the superclass, so its own handling of the item also
        // applies.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The settings item is removed in the isOnePlusOs30 layout, so openSettings is only
        // reachable from the other layout.
        if (isOnePlusOs30) {
            menu.removeItem(R.id.menu_setting);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every return so the old-phone flow can start again, for example after backing
        // out of the scanner.
        this.oldPhoneClicked = false;
        if (!isOnePlusOs30) {
            // Closes the dialog automatically once the user has turned mobile data off and come
            // back. Only the third-button layout can reach startOldPhoneConnection, which is what
            // shows this dialog.
            if (this.mobileDataDialog != null && this.mobileDataDialog.isShowing() && !this.isMobileDataOn()) {
                this.mobileDataDialog.dismiss();
                this.mobileDataDialog = null;
            }
        }
        // Keeps a notification up while any permission is missing; onDestroy cancels it.
        if (!PermissionHelper.hasAllPermissions((Context)this)) {
            PermissionNotification.show((Context)this);
        }
    }

    /**
     * Follows the same deferral pattern as checkPermissionThenScan, but leads to
     * startNewPhoneSetup.
     */
    public final void onOnePlusDeviceSelected() {
        if (this.permissionHelper.isRequestPending()) {
            this.permissionHelper.setCallback(new PermissionHelper.Callback() {
                @Override
                public void onResult(final boolean b) {
                    OPChangeOverMainActivity.this.startNewPhoneSetup();
                }
            });
        }
        else {
            this.startNewPhoneSetup();
        }
    }

    public final void onOtherDeviceSelected() {
        // The activity is passed as both context and listener. Any result other than NOTHING means
        // a usage-stats step is under way, so this method only logs; onUsageStatsChecked is the
        // override that also calls checkPermissionThenScan.
        if (UsageStatsUtils.check(this, this) != UsageStatsUtils.Result.NOTHING) {
            Logger.info("OPChangeOverMainActivity", "Need to check usage stats");
        }
        else {
            this.checkPermissionThenScan();
        }
    }

    public final void startNewPhoneSetup() {
        // When switching is available, permissions are requested with code 4, and the callback
        // sets up the new phone and then updates the switch state. Otherwise setup runs at once.
        if (SwitchStateUtils.isSwitchAvailable((Context)this)) {
            permissionHelper.setCallback(v -> {
                setupNewPhone();
                updateOplusSwitchState();
            });
            permissionHelper.requestPermissions(this, 4);
        } else {
            this.setupNewPhone();
        }
    }

    public final void prepareOldPhoneScan() {
        // Gates run in order. First GPS, which is skipped for app-store builds or when not
        // required, then the general precheck, then a permission request with code 1. That
        // request's callback starts the scan whatever the outcome.
        if (!CheckUtils.isAppStoreVersion(this) && PrecheckUtils.isGpsRequired() && !this.isGpsOn((Context)this)) {
            this.launchGpsSettings();
            return;
        }
        if (!PrecheckUtils.check(this)) {
            return;
        }
        this.permissionHelper.setCallback(new PermissionHelper.Callback() {
            @Override
            public void onResult(final boolean b) {
                OPChangeOverMainActivity.this.startOldPhoneScan();
            }
        });
        this.permissionHelper.requestPermissions(this, 1);
    }

    public final void startOldPhoneScan() {
        // Stops any BLE scan and resets the AP manager before marking this device as the old phone
        // and opening the scanner. Unlike startOldPhoneConnection, this path does not set
        // oldPhoneClicked.
        BleScanner.getInstance(this).stopScan();
        ApManager.getInstance((Context)this).reset();
        VersionUtils.setOldPhone();
        this.startActivityForResult(new Intent((Context)this, (Class)CaptureActivity.class), 1);
    }

    public final void openFeedback() {
        FeedbackManager.getInstance().open(this);
    }

    public final void openQuestionAndAnswer() {
        final Intent intent = new Intent();
        intent.setClass((Context)this, (Class)QuestionAndAnswer.class);
        this.startActivity(intent);
    }

    public final void openSettings() {
        final Intent intent = new Intent();
        intent.setClass((Context)this, (Class)SettingsActivity.class);
        this.startActivity(intent);
    }

    public final void setupNewPhone() {
        // Stops if the precheck fails. Otherwise it marks the device as the new phone, releases
        // the AP, updates version info and opens the previous-device chooser.
        if (!PrecheckUtils.check(this)) {
            return;
        }
        VersionUtils.setNewPhone();
        ApReleaser.getInstance(this).release();
        VersionUtils.initVersion(this.getApplicationContext()).update(this);
        final Intent intent = new Intent();
        intent.setClass((Context)this, (Class)OPChangeOverSelectPreviousDevice.class);
        this.startActivity(intent);
    }

    /**
     * Checks run in a fixed order and stop at the first that fails. Mobile data on shows the
     * disable dialog; required GPS off opens location settings; missing usage access, unless
     * isAboveOnePlusOS30, requests it. Only after these checks and the precheck is the scanner
     * launched.
     */
    public final void startOldPhoneConnection() {
        if (this.isMobileDataOn()) {
            this.showDisableMobileDataDialog();
        }
        else if (PrecheckUtils.isGpsRequired() && !this.isGpsOn((Context)this)) {
            this.launchGpsSettings();
        }
        else if (VersionUtils.isAboveOnePlusOS30() || UsageStatsUtils.isUsageAccessGranted(this)) {
            if (!PrecheckUtils.check(this)) {
                return;
            }
            // A second tap before the next onResume only logs, because the flag stays true until
            // then.
            if (!this.oldPhoneClicked) {
                Logger.info("OPChangeOverMainActivity", "openOldPhone click");
                ApManager.getInstance((Context)this).reset();
                VersionUtils.setOldPhone();
                StatisticsUtils.reportEvent(this, "change_over_click_old_phone");
                this.oldPhoneClicked = true;
                this.startActivityForResult(new Intent((Context)this, (Class)CaptureActivity.class), 1);
            }
            else {
                Logger.info("OPChangeOverMainActivity", "do not click twice");
            }
        }
        else {
            UsageStatsUtils.requestAccess(this);
        }
    }

    public final void updateOplusSwitchState() {
        // If the switch preference was already enabled, the flag is set false; otherwise the
        // preference is enabled and the flag set true. The flag therefore records whether this
        // call turned the switch on.
        if (SwitchPreferences.isEnabled(this)) {
            SwitchPreferences.setSwitchFlag(false);
        } else {
            SwitchPreferences.setEnabled(this, true);
            SwitchPreferences.setSwitchFlag(true);
        }
        SwitchStateUtils.setState(this, -1);
        // The Handler is bound to the calling thread's looper, so the SwitchManager refresh runs
        // on that thread 1500 ms later.
        new Handler().postDelayed(() -> SwitchManager.getInstance().refresh(), 1500L);
    }

    public static boolean hasSimCard(final Context context) {
        // 0 is SIM_STATE_UNKNOWN, 1 is SIM_STATE_ABSENT
        final int simState = ((TelephonyManager)context.getSystemService("phone")).getSimState();
        // Any SIM state other than the two listed counts as a SIM being present.
        final boolean b = simState != 0 && simState != 1;
        Logger.d("OPChangeOverMainActivity", b ? "has sim card" : "has no sim card");
        return b;
    }

    public final boolean isMobileDataOn() {
        // Without a SIM, mobile data is reported off without asking NetworkUtils, so a device with
        // no SIM never sees the disable dialog.
        if (!hasSimCard((Context)this)) {
            return false;
        }
        final boolean enabled = NetworkUtils.isMobileDataEnabled(this);
        Logger.info("OPChangeOverMainActivity", "isMobileDataEnabled = " + enabled);
        return enabled;
    }

    public final void showDisableMobileDataDialog() {
        // From API 23 the shared DialogHelper builder is used, and below that a platform
        // AlertDialog. Both get the same title and message, and no buttons are added here. The
        // result is stored in mobileDataDialog so onResume and onDestroy can close it.
        if (Build.VERSION.SDK_INT >= 23) {
            final DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(this);
            dialogBuilder.setTitle(this.getString(R.string.op_mannual_connect_dlg_title));
            dialogBuilder.setMessage(this.getString(R.string.op_notify_disable_mobile_data_msg));
            this.mobileDataDialog = dialogBuilder.create();
            this.mobileDataDialog.show();
        }
        else {
            this.mobileDataDialog = (Dialog)new AlertDialog.Builder((Context)this).setTitle((CharSequence)this.getString(R.string.op_mannual_connect_dlg_title)).setMessage((CharSequence)this.getString(R.string.op_notify_disable_mobile_data_msg)).create();
            this.mobileDataDialog.show();
        }
    }

    public final void openAbout() {
        final Intent intent = new Intent();
        intent.setClass((Context)this, (Class)OPAboutActivity.class);
        this.startActivity(intent);
    }

    public final void openBackupRestore() {
        final Intent intent = new Intent();
        intent.setClass((Context)this, (Class)BackupRestoreMainActivity.class);
        this.startActivity(intent);
    }

    public final void openBackupRestoreWithCheck() {
        // Waits for a pending permission request before opening backup and restore; otherwise
        // opens it at once.
        if (this.permissionHelper.isRequestPending()) {
            this.permissionHelper.setCallback(new PermissionHelper.Callback() {
                @Override
                public void onResult(final boolean b) {
                    OPChangeOverMainActivity.this.openBackupRestore();
                }
            });
            return;
        }
        this.openBackupRestore();
    }

    public final void showGuestModeDialog() {
        // Both OK and dismissal finish the activity, so in guest mode the user cannot remain on
        // this screen.
        final AlertDialog.Builder setOnDismissListener = new AlertDialog.Builder((Context)this).setMessage(R.string.alert_msg_guest_mode).setPositiveButton(R.string.btn_ok, (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
                OPChangeOverMainActivity.this.finish();
            }
        }).setOnDismissListener((DialogInterface.OnDismissListener) new DialogInterface.OnDismissListener() {
            public void onDismiss(final DialogInterface dialogInterface) {
                OPChangeOverMainActivity.this.finish();
            }
        });
        setOnDismissListener.show();
    }
}
