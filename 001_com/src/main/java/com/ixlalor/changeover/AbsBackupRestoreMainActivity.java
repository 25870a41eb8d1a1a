/*
 * Base activity for the sending side of a device-to-device transfer. It gates the screen on
 * permissions and usage access, tracks the battery level, and turns the string returned under
 * request code 1 into a connection. That string is parsed with RequestBuilder, and the peer's
 * capabilities are recorded in CheckUtils and VersionUtils. Each outcome then either shows a
 * dialog by id or starts ChangeOverConnectingActivity with the network details. Dialogs are built
 * on demand through createDialog when DialogLauncher.showDialog is called. transferVersionState is
 * written in onActivityResult and read when the invalid-version dialog is built, and
 * receiverRegistered makes background initialisation run once per instance.
 */
package com.ixlalor.changeover;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.CalendarContract;
import android.provider.CallLog;
import androidx.core.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import shared.foundation.app.UsageStatsUtils;
import shared.foundation.app.helper.DialogLauncher;
import com.oplus.backuprestore.utils.StatisticsUtils;
import shared.foundation.app.helper.PermissionHelper;
import shared.foundation.core.common.PackageUtils;
import shared.foundation.core.common.TokenUtils;
import com.ixlalor.changeover.utils.ClientIdUtils;
import lib.clone.core.protocol.RequestBuilder;
import shared.foundation.core.utils.SettingsUtils;
import common.base.transfer.version.VersionInfo;
import lib.clone.core.ap.ApInfo;
import com.oplus.backuprestore.common.utils.Logger;
import shared.foundation.data.permission.PermissionDialogs;
import shared.foundation.data.restore.cleaner.task.DataCleaner;
import shared.foundation.data.restore.cleaner.task.MediaCleaner;
import shared.foundation.ui.dialog.DialogHelper;

import com.ixlalor.backuprestore.R;
import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.ixlalor.changeover.oldphone.ChangeOverConnectingActivity;
import com.ixlalor.changeover.utils.VersionUtils;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Declared abstract and implements View.OnClickListener without an onClick here, so each concrete
 * subclass must provide onClick as well as any overrides of the empty hooks.
 */
public abstract class AbsBackupRestoreMainActivity extends BaseActivity implements DialogLauncher.Listener, View.OnClickListener, UsageStatsUtils.Callback {
    /**
     * Handled in onActivityResult: when usage access is granted, a preference flag is stored and
     * onUsageStatsAgreed is called; the usage dialog in this class uses 1004 instead.
     */
    private static final int REQUEST_CODE_USE_STATE_AGREE = 1005;

    /**
     * Dialog ids passed to DialogLauncher.showDialog and mapped back to builders in createDialog;
     * they must stay distinct from each other.
     */
    private static final int DIALOG_INVALID_TRANSFER_VERSION = 2027;
    private static final int DIALOG_UNRECOGNIZED_QRCODE = 2031;
    private static final int DIALOG_INSTALL_OPLUS_SWITCH = 2033;
    private static final int DIALOG_JUMP_TO_OPLUS_SWITCH = 2034;

    /**
     * Negative on purpose: createInvalidTransferVersionDialog picks the old-phone title for any
     * value below zero.
     */
    private static final int TRANSFER_VERSION_INVALID = -1;

    /**
     * Only used for the storage request made when the activity was launched with
     * isRequestPermissionForOplusSwitch; onRequestPermissionsResult tests for it before any other
     * handling.
     */
    private static final int REQUEST_PERMISSION = 2020;


    public static boolean sPendingFlag;

    public TextView messageView;

    public Dialog dialog;

    /**
     * Set in onActivityResult to VersionUtils.checkTransferVersion() or to
     * TRANSFER_VERSION_INVALID; only its sign matters when the dialog title is chosen.
     */
    public int transferVersionState;

    /**
     * Created in initBackgroundAndReceiver but registered later on a worker thread, so onDestroy
     * wraps unregistering in a try to cover a receiver that is still null or not yet registered.
     */
    public BatteryReceiver batteryReceiver;
    /**
     * Set to true before the worker thread starts, so repeated onResume or permission callbacks
     * start the initialisation only once, even while registration is still pending.
     */
    public boolean receiverRegistered;

    public PermissionHelper permissionHelper;

    /**
     * Plain holder pairing a file with display text; checked starts false and is toggled by
     * whoever shows the list.
     */
    public static class FileInfo {
        public FileInfo(File file, String title, String summary) {
            this.file = file;
            this.title = title;
            this.summary = summary;
        }

        public boolean checked;

        public File file;
        public String title;
        public String summary;
    }

    /**
     * Hook run after usage access is confirmed for REQUEST_CODE_USE_STATE_AGREE; empty here so
     * subclasses can react.
     */
    @Override
    public void onUsageStatsAgreed() {

    }

    /**
     * Turns the sticky battery broadcast into a whole percentage and pushes it into VersionUtils.
     * Missing extras default to level 0 over scale 100. Integer division truncates, so level 37 of
     * scale 70 gives 3700 / 70 = 52.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        public int batteryPercent;

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                batteryPercent = current * 100 / total;
                VersionUtils.setVersionBatteryLevel(batteryPercent);
            }
        }
    }


    /**
     * Tries the Play Store app first by pinning the intent to its package. If no activity handles
     * that, it opens the web listing with no package restriction, and a second failure is only
     * logged. NO_HISTORY keeps the store out of this task's back stack, and NEW_DOCUMENT with
     * MULTIPLE_TASK opens it as a separate task.
     */
    public final void openGooglePlayListing() {
        String packageName = PackageUtils.getString("Y29tLmNvbG9yb3MuYmFja3VwcmVzdG9yZQ");
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.setPackage("com.android.vending");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Builds a store URI carrying a token and caller, then pins it to the first of two store
     * packages that is installed and enabled. getPackageInfo throws when a package is absent,
     * which is what moves on to the second candidate. A present but disabled first package raises
     * nothing, so the intent stays unpinned. The result comes back as request code 2, which
     * onActivityResult passes straight to super.
     */
    public final void openMarketWithToken() {
        String packageName = PackageUtils.getString("Y29tLmNvbG9yb3MuYmFja3VwcmVzdG9yZQ");
        String token = TokenUtils.getToken("YOUR_APP_KEY", "YOUR_APP_ID", "YOUR_APP_SECRET", packageName);
        Uri uri = Uri.parse("market://details?id=" + packageName + "&caller=com.ixlalor.backuprestore&token=" + token + "&atd=true&style=2");

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(PackageUtils.getString("Y29tLm9wcG8ubWFya2V0"), 0);
            if (packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.enabled) {
                intent.setPackage(PackageUtils.getString("Y29tLm9wcG8ubWFya2V0"));
            }
        } catch (Throwable t) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(PackageUtils.getString("Y29tLmhleXRhcC5tYXJrZXQ"), 0);
                if (packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.enabled) {
                    intent.setPackage(PackageUtils.getString("Y29tLmhleXRhcC5tYXJrZXQ"));
                }
            } catch (Throwable t1) {
                t1.printStackTrace();
            }
        }

        startActivityForResult(intent, 2);
    }

    /**
     * Called from onResume and from the permission callback; the receiverRegistered guard makes
     * every later call a no-op.
     */
    public final void initBackgroundAndReceiver() {
        if (receiverRegistered) {
            return;
        }
        receiverRegistered = true;
        batteryReceiver =  new BatteryReceiver();
        final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Client id, version info and storage size are gathered off the main thread; the receiver
        // is registered only after they are set, so battery updates land on an initialised
        // VersionInfo.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ClientIdUtils.init(AbsBackupRestoreMainActivity.this);
                VersionUtils.initVersion(AbsBackupRestoreMainActivity.this.getApplicationContext());
                long[] status = SDCardUtils.getMemoryStatus();
                VersionInfo info = VersionUtils.getVersion();
                info.reset();

                if (Logger.isDebugEnabled()) {
                    info.setAvailableSize(Math.max(0, status[0] - Integer.MIN_VALUE));
                } else {
                    info.setAvailableSize(status[0]);
                }
                Logger.d("BackupRestoreMainActivity", "init setAvailableSize: " + status[0]);
                // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at
                // once. Registering without a handler delivers onReceive on the main thread even
                // though this call runs on the worker.
                AbsBackupRestoreMainActivity.this.registerReceiver(batteryReceiver, batteryFilter);
            }
        }).start();
    }

    /**
     * Starts a component in another package by explicit class name, built by appending a class
     * suffix to a looked-up package prefix; any failure such as the app being absent is caught and
     * logged.
     */
    public final void launchPhoneCloneMainActivity() {
        try {
            Intent intent = new Intent();
            intent.setClassName(PackageUtils.getString("Y29tLmNvbG9yb3MuYmFja3VwcmVzdG9yZQ"),PackageUtils.getString("Y29tLmNvbG9yb3MucGhvbmVjbG9uZQ") + ".PhoneCloneMainActivity");
            startActivity(intent);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void openUserTermsActivity() {
        Intent intent = new Intent();
        intent.setClass(this, OPUserTermsActivity.class);
        startActivity(intent);
    }
    /**
     * Returns unless the activity was launched for the switch flow on API 23 or later with storage
     * write still denied; the answer comes back in onRequestPermissionsResult under
     * REQUEST_PERMISSION.
     */
    public void requestStoragePermission(){
        if (!isRequestPermissionForOplusSwitch
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
    }

    /**
     * Must run before checkPermissions or the 1002/1003 results can do anything, since those skip
     * a null helper. When both SettingsUtils states read 0, a success goes on to the storage
     * request, while other states lead to the settings dialog. A failure only acts when both read
     * 0, and every outcome ends in initBackgroundAndReceiver.
     */
    public void initPermissionHelper(){
        permissionHelper = new PermissionHelper(this, new PermissionHelper.Callback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    // 检查是否由于用户拒绝导致，如果是则弹框提示去设置
                    if ((SettingsUtils.getStorageState(AbsBackupRestoreMainActivity.this) == 0)
                            && (SettingsUtils.getCallLogState(AbsBackupRestoreMainActivity.this) == 0)) {
                        handlePermissionResult(success);

                        requestStoragePermission();

                    } else {
                        permissionHelper.showSettingsDialog(AbsBackupRestoreMainActivity.this, 1);
                    }
                } else {
                    if ((SettingsUtils.getStorageState(AbsBackupRestoreMainActivity.this) == 0)
                            && (SettingsUtils.getCallLogState(AbsBackupRestoreMainActivity.this) == 0)) {
                        handlePermissionResult(success);
                    }
                }
                initBackgroundAndReceiver();
            }
        });
    }

    /**
     * 检查权限的结果
     *
     * @param success true = 检查通过，false = 许可授予失败
     */
    public final void handlePermissionResult(boolean success) {
    }

    /**
     * Same as checkPermissions; kept as a separate entry point for callers.
     */
    public void retryPermissionCheck() {
        checkPermissions();
    }

    public void checkPermissions() {
        if (permissionHelper != null) {
            permissionHelper.checkAgain();
        }
    }
    /**
     * Only API 26 and above are checked; older releases report access as granted. When access is
     * missing, the dialog is shown and false is returned, so callers should stop and wait for
     * request 1004.
     */
    public boolean ensureUsageAccess() {
        boolean granted = true;

        if (Build.VERSION.SDK_INT > 25) {
            granted = hasUsageStatsPermission();
            if (!granted) {
                showUsageAccessDialog();
            }
        }

        return granted;
    }
    /**
     * Both branches build the same non-cancelable dialog with different builders. Its button opens
     * usage-access settings under request 1004, and the back key finishes the activity. Since 1004
     * also finishes when access is still missing, the user cannot continue past this point without
     * granting it.
     */
    public final void showUsageAccessDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
            builder.setTitle(R.string.op_usage_title);
            builder.setMessage(R.string.op_usage_permission);
            builder.setPositiveButton(R.string.op_usage_open, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UsageStatsUtils.openUsageAccessSettings(AbsBackupRestoreMainActivity.this, 1004);
                }
            });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        AbsBackupRestoreMainActivity.this.finish();
                        return true;
                    }
                    return false;
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.op_usage_title)
                    .setMessage(R.string.op_usage_permission)
                    .setPositiveButton(R.string.op_usage_open, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UsageStatsUtils.openUsageAccessSettings(AbsBackupRestoreMainActivity.this, 1004);
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                AbsBackupRestoreMainActivity.this.finish();
                                return true;
                            }
                            return false;
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }
    /**
     * MODE_DEFAULT means the app op was never set explicitly, so the manifest permission decides;
     * otherwise only MODE_ALLOWED counts and IGNORED or ERRORED give false.
     */
    public boolean hasUsageStatsPermission() {
        final AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), getPackageName());

        if (mode == AppOpsManager.MODE_DEFAULT) {
            return (checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED);
        } else {
            return (mode == AppOpsManager.MODE_ALLOWED);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent content) {
        Logger.d("BackupRestoreMainActivity", "onActivityResult : requestCode = " + requestCode + " resultCode = " + resultCode);
        switch (requestCode) {
            case REQUEST_CODE_USE_STATE_AGREE:
                if (UsageStatsUtils.isUsageAccessGranted(this)) {
                    SettingsUtils.putBoolean(this, "op_agree_with_package_usage_stats", true);
                    onUsageStatsAgreed();
                }
                break;
            case 1002:
                if (permissionHelper != null) {
                    permissionHelper.checkAgain();
                }
                break;
            case 1003:
                if (permissionHelper != null) {
                    permissionHelper.finishRequest();
                }
                break;
            case 1004:
                if (hasUsageStatsPermission()) {
                    checkPermissions();
                } else {
                    finish();
                }
                break;
            case 1: {
                if (content == null) {
                    return;
                }
                String text = content.getStringExtra("content");
                Logger.d("BackupRestoreMainActivity", "content " + text);
                boolean isNeedInstallOplusSwitch = PackageUtils.isNeedInstallOplusSwitch(this, text);
                Logger.d("BackupRestoreMainActivity", "isNeedInstallOplusSwitch " + isNeedInstallOplusSwitch);
                // The checks run in order and the first match wins: install prompt, then jump
                // prompt, then full parsing.
                if (isNeedInstallOplusSwitch) {
                    //需要安装OPlusSwitch
                    DialogLauncher.showDialog(this, DIALOG_INSTALL_OPLUS_SWITCH);
                    return;
                }
                if (PackageUtils.isJumpToOplusSwitch(this, text)) {
                    //需要跳转到OPlusSwitch
                    DialogLauncher.showDialog(this, DIALOG_JUMP_TO_OPLUS_SWITCH);
                    return;
                }
                // The peer's note support, OS type and launcher info are stored in CheckUtils
                // before the version check, so they are set even when the version turns out to be
                // missing.
                RequestBuilder builder = new RequestBuilder();
                builder.parse(text);

                boolean isReceiverSupportOnePlusNote = builder.isOnePlusNoteSupport();
                Logger.d("BackupRestoreMainActivity", "receive side isOnePlusNoteSupport = " + isReceiverSupportOnePlusNote);
                CheckUtils.setReceiveSideSupportOnePlusNote(isReceiverSupportOnePlusNote);

                // 收端deviceType为1时，接收的是O2
                boolean isReceiverO2 = builder.getOsType() == 1;
                Logger.d("BackupRestoreMainActivity", "receive side isO2 = " + isReceiverO2);
                CheckUtils.setIsReceiverO2(isReceiverO2);

                // 获取对端机的 PairedLauncherInfo
                String pairedLauncherInfo = builder.getLauncherInfo();
                Logger.d("BackupRestoreMainActivity", "pairedLauncherInfo = " + pairedLauncherInfo);
                CheckUtils.setPairedLauncherInfo(pairedLauncherInfo);

                VersionInfo versionInfo = builder.getVersionInfo();
                // Without version info the string is treated as foreign. It leads to the jump
                // dialog only when CheckUtils.isH2() holds and PackageUtils recognises the string;
                // otherwise the state becomes -1, the unrecognized dialog is shown and a
                // statistics event is reported.
                if (versionInfo == null) {
                    if (CheckUtils.isH2() && PackageUtils.isOnePlusQrcode(text)) {
                        DialogLauncher.showDialog(this, DIALOG_JUMP_TO_OPLUS_SWITCH);
                    } else {
                        transferVersionState = TRANSFER_VERSION_INVALID;
                        DialogLauncher.showDialog(this, DIALOG_UNRECOGNIZED_QRCODE);
                        StatisticsUtils.reportEvent(this, "change_over_unrecognized_qrcode");
                    }
                    return;
                }
                VersionUtils.setPairedVersion(versionInfo);
                // The connecting screen starts whatever value checkTransferVersion returns; the
                // stored value is only consulted when the invalid-version dialog is built.
                transferVersionState = VersionUtils.checkTransferVersion();
                Logger.d("BackupRestoreMainActivity", "checkTransferVersion:" + transferVersionState);
                startConnectingActivity(builder);
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, content);
    }

    /**
     * Dismissing a still-showing dialog before destruction avoids a leaked-window error from the
     * window manager.
     */
    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int request, String[] permissions, int[] result) {
        super.onRequestPermissionsResult(request, permissions, result);
        if (isRequestPermissionForOplusSwitch && request == REQUEST_PERMISSION) {
            boolean granted = false;
            // granted ends up holding only the final entry of result; an empty result leaves it
            // false and leads to the re-request.
            for (int ret : result) {
                granted = ret == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                AbsBackupRestoreMainActivity.this.finish();
            } else {
                if (permissionHelper != null) {
                    ArrayList<String> list = new ArrayList<>(1);
                    list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    permissionHelper.requestPermissions(list, true);
                }
            }
            return;
        }


        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(request, permissions, result);
            permissionHelper.finishRequest();
        }

        // Any exception from the cleaners or provider calls is caught and logged, so the
        // missing-permission dialog below still gets its check.
        try {
            if (VersionUtils.isOnePlusH2()) {
                DataCleaner dataCleaner = new DataCleaner(this);
                dataCleaner.setContext(this);
                MediaCleaner mediaCleaner = new MediaCleaner();
                mediaCleaner.setContext(this);
                dataCleaner.start();
                mediaCleaner.start();

                // touch the call log and calendar providers
                Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                if (cursor != null) {
                    cursor.close();
                }
                cursor = getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, " deleted = 0", null, null);
                if (cursor != null) {
                    cursor.close();
                }
                getContentResolver().insert(CalendarContract.Events.CONTENT_URI, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!PermissionHelper.hasAllPermissions(this)) {
            PermissionDialogs.showStoragePermissionDialog(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initBackgroundAndReceiver();
    }


    /**
     * Returns null for any id not listed, so only the four constants above produce a dialog.
     */
    @Override
    public Dialog createDialog(int id) {
        switch (id) {
            case DIALOG_INVALID_TRANSFER_VERSION:
                return createInvalidTransferVersionDialog();
            case DIALOG_UNRECOGNIZED_QRCODE:
                return createUnrecognizedQrcodeDialog();
            case DIALOG_INSTALL_OPLUS_SWITCH:
                return createInstallOplusSwitchDialog();
            case DIALOG_JUMP_TO_OPLUS_SWITCH:
                return createJumpToOplusSwitchDialog();
        }
        return null;
    }

    /**
     * Non-cancelable so taps outside do nothing. The key listener lets the back key dismiss it,
     * and the empty button handler relies on AlertDialog buttons closing the dialog on their own.
     */
    public final Dialog createUnrecognizedQrcodeDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
            builder.setTitle(R.string.change_over_unrecgonized_qrcode_dlg_op_title);
            builder.setMessage(R.string.change_over_unrecgonized_qrcode_dlg_title);
            builder.setPositiveButton(R.string.change_over_unrecgonized_qrcode_dlg_btn_title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            builder.setCancelable(false);
            return builder.create();
        }
        return new AlertDialog.Builder(this)
                .setTitle(R.string.change_over_unrecgonized_qrcode_dlg_op_title)
                .setMessage(R.string.change_over_unrecgonized_qrcode_dlg_title)
                .setPositiveButton(R.string.change_over_unrecgonized_qrcode_dlg_btn_title,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                }).setCancelable(false)
                .create();
    }

    /**
     * Non-cancelable with no key listener, so the button is the only way out; it picks the
     * token-based store when CheckUtils.isH2() holds and the Play listing otherwise.
     */
    public final Dialog createInstallOplusSwitchDialog() {
        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(this);
        dialogBuilder.setMessage(R.string.op_tip_install_or_update_oplus_switch_dlg_msg);
        dialogBuilder.setPositiveButton(R.string.op_tip_install_or_update_oplus_switch_dlg_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (CheckUtils.isH2()) {
                            openMarketWithToken();
                        } else {
                            openGooglePlayListing();
                        }
                    }
                });
        dialogBuilder.setCancelable(false);
        return dialogBuilder.create();
    }

    /**
     * Non-cancelable; its single button launches the other app's main activity.
     */
    public final Dialog createJumpToOplusSwitchDialog() {
        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder(this);
        dialogBuilder.setMessage(R.string.op_tip_jump_to_oplus_switch_dlg_msg);
        dialogBuilder.setPositiveButton(R.string.op_tip_jump_to_oplus_switch_dlg_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchPhoneCloneMainActivity();
                    }
                });
        dialogBuilder.setCancelable(false);
        return dialogBuilder.create();
    }

    /**
     * The title follows the sign of transferVersionState: positive and zero both give the
     * new-phone title, and negative gives the old-phone one. For example, the -1 set for an
     * unrecognized string selects the old-phone title.
     */
    public final Dialog createInvalidTransferVersionDialog() {
        int resId = R.string.change_over_invalid_transfer_version_new_phone_title;
        if (transferVersionState > 0) {
            resId = R.string.change_over_invalid_transfer_version_new_phone_title;
        } else if (transferVersionState < 0) {
            resId = R.string.change_over_invalid_transfer_version_old_phone_title;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
            builder.setTitle(resId);
            builder.setMessage(R.string.change_over_invalid_transfer_version_text);
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setCancelable(false);
            return builder.create();
        }
        return new AlertDialog.Builder(this)
                .setTitle(resId)
                .setMessage(R.string.change_over_invalid_transfer_version_text)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .create();
    }


    /**
     * Hands the SSID, share key and 5 GHz support flag to the connecting screen.
     * overridePendingTransition must come right after startActivity to apply the slide animation
     * to this transition.
     */
    public final void startConnectingActivity(RequestBuilder builder) {
        Logger.d("BackupRestoreMainActivity", "startConnectingActivity");
        Intent intent = new Intent(this, ChangeOverConnectingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(ApInfo.EXTRA_SSID, builder.getSsid());
        bundle.putString(ApInfo.EXTRA_KEY, builder.getShareKey());
        bundle.putBoolean("support_5g", builder.is5GWifiSupport());
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
        overridePendingTransition(R.anim.oneplus_in_right, R.anim.oneplus_out_left);
    }


}
