/*
 * Drives a device-transfer screen. It opens a Wi-Fi hotspot, encodes the hotspot's address, SSID,
 * password and device details into a QR code, and hands off to a restore-preparation screen once a
 * client connects. onResume checks the write-settings permission and then calls setupHotspot.
 * setupHotspot either starts the hotspot at once or first polls a BLE scan for band data through
 * ActivityHandler's delayed messages, falling back after a timeout. ApManager reports through
 * ApListener, whose onApEnabled builds the QR text in showQrCode and renders it on a single-thread
 * executor. A hotspot-state receiver can reset the screen to an expired state that a tap restarts,
 * and the shared flags isInited, hotspotInitialized, apEnabled and hasSetupAp decide which steps
 * run again.
 */
package com.ixlalor.changeover;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.clone.platform.hotspot.HotspotController;
import lib.clone.platform.hotspot.HotspotFeatureChecker;
import lib.clone.core.transfer.server.ClientFileServer;
import com.coloros.changeover.msg.ClientCallback;
import com.coloros.changeover.msg.ClientCallbackAdapter;
import com.coloros.changeover.msg.UsvSession;
import com.coloros.changeover.processor.impl.CloneHelper;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import com.ixlalor.changeover.utils.ClientIdUtils;
import lib.clone.core.protocol.RequestBuilder;
import common.base.transfer.version.VersionInfo;
import lib.clone.core.ap.ApInfo;
import lib.clone.core.ap.ApManager;
import lib.clone.core.ap.ApReleaser;
import lib.clone.core.ap.BleScanner;
import com.oplus.foundation.utils.WeakHandler;
import lib.clone.core.ble.config.BandConfig;
import lib.clone.core.ble.config.BtGpsUtils;
import lib.clone.core.ap.BleScanner;
import shared.foundation.ui.dialog.DialogHelper;
import common.app.support.util.LogInitializer;
import com.oplus.backuprestore.common.utils.Logger;

import com.google.zxing.client.android.QRCodeUtil;
import com.google.zxing.client.android.camera.CameraManager;
import com.ixlalor.backuprestore.R;
import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.ixlalor.changeover.utils.ClientIdUtils;
import com.ixlalor.changeover.utils.VersionUtils;
import com.ixlalor.lib.design.widget.Snackbar;
import com.ixlalor.oneplus.utils.CheckUtils;
import com.ixlalor.oneplus.widget.OPFourDotIndicator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screen state lives in public fields shared by the lifecycle callbacks, the handler, the
 * broadcast receiver and ApListener. View updates are posted with runOnUiThread because the QR
 * task runs on the executor thread and ApListener callbacks come from ApManager.
 */
public class OPChangeOverApActivity extends BaseActivity {
    /**
     * Delay between BLE result checks; checkBleScanResult re-posts MESSAGE_WAITING_BLE_SCAN_QR
     * with it, so checks run about once a second.
     */
    private static final int BLE_SCAN_QR_TIME_INTERVAL = 1000;
    private static final int MESSAGE_SHOW_WAIT_BLE_SCAN_QR = 4097;
    private static final int MESSAGE_WAITING_BLE_SCAN_QR = 4098;
    /**
     * After this delay a snackbar asks the user to wait for the scan, unless a band is already
     * known.
     */
    private static final long MIN_BLE_SCAN_INIT_TIME = 5000;
    /**
     * After this delay the 4099 message gives up on the BLE scan and starts the hotspot anyway, so
     * polling lasts about fifteen checks at most.
     */
    private static final long MIN_BLE_SCAN_QR_TIME = 15000;
    /**
     * Minimum gap in milliseconds between two file server starts in onApEnabled.
     */
    private static final long MIN_CLIENT_CHANGE_TIME = 1000;
    private static final String TAG = "OPChangeOverApActivity";
    /**
     * Request code for the write-settings screen opened from checkWriteSettingsPermission.
     */
    private static final int WRITE_SETTINGS_CODE = 1;
    public BluetoothAdapter bluetoothAdapter;
    public View contentView;
    public DialogHelper dialog;
    public ExecutorService executor;
    /**
     * True once setupHotspot has run, which blocks repeat setup on each onResume; only doReset
     * clears it.
     */
    public boolean isInited;
    /**
     * Guards startHotspot against a second start; cleared by doReset and by
     * ApListener.onApDisabled.
     */
    public boolean hotspotInitialized;
    /**
     * Set when the hotspot reports enabled; until then the AP state receiver ignores broadcasts,
     * so earlier state changes cannot trigger a reset.
     */
    public boolean apEnabled;
    /**
     * Marks that startHotspot has requested the hotspot; setupApAgainIfNeeded requires it before
     * enabling again.
     */
    public boolean hasSetupAp;
    /**
     * Epoch milliseconds of the last file server start; it starts at 0, so the first onApEnabled
     * starts the server.
     */
    public long lastApEnabledTime;
    public BroadcastReceiver apStateReceiver;

    public ImageView progressIcon;
    public TextView apNameText;
    public TextView apKeyText;
    public TextView qrStatusText;
    public ImageView qrCodeImage;
    public OPFourDotIndicator topIndicator;
    public RelativeLayout loadingLayout;
    public RelativeLayout apQrContainer;
    public ActivityHandler handler;
    public CloneHelper cloneHelper;
    public RelativeLayout apNameKeyContainer;
    public TextView summaryText;
    public TextView titleText;
    public ApManager apManager;
    public boolean isIosDevice = false;
    /**
     * Text encoded in the QR code, built by showQrCode and passed on to the restore screen.
     */
    public String qrContent;
    /**
     * QR bitmap size in pixels, derived from the scaled camera framing rectangle in setupHotspot.
     */
    public int qrWidth;
    public int qrHeight;
    public UsvSession usvSession;
    public TextView manualConnectTipText;
    /**
     * Registered only when USV mode is supported: a connect on the session moves on to the restore
     * screen, the same step ApListener takes when a hotspot client connects.
     */
    public final ClientCallback clientCallback = new ClientCallbackAdapter() {
        @Override
        public void onConnected() {
            super.onConnected();
            startPrepareRestoreActivity();
        }
    };

    // 二维码
    public final void createQRCodeImage() {
        // Renders qrContent into a qrWidth by qrHeight bitmap on the executor and shows it. iOS
        // targets get no image, because showQrCode shows them the SSID and password instead. Empty
        // content or a null executor (before one is created, or after doDestroy) skips rendering.
        if (isIosDevice) {
            return;
        }
        Logger.info(TAG, "content length " + (qrContent == null ? 0 : qrContent.length()));
        if (TextUtils.isEmpty(qrContent)) {
            return;
        }

        if (executor == null) {
            Logger.error(TAG, "activity destroy mExecutor == null");
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream out = null;
                boolean sucess = true;
                try {
                    // Any existing "code" file under getDir is deleted before a new stream is
                    // opened in private mode; if opening fails, the task ends without rendering.
                    File file1 = OPChangeOverApActivity.this.getDir("", 0);
                    File file = new File(file1, "code");
                    if (file.exists()) {
                        file.delete();
                    }
                    out = OPChangeOverApActivity.this.openFileOutput("code", 0);
                } catch (FileNotFoundException e) {
                    sucess = false;
                    Logger.error(TAG,
                            "open file failed.");
                    out = null;
                }
                // out is null whenever opening failed, so this close is only a guard.
                if (!sucess) {
                    if (null != out) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                // The open stream is handed to the QR helper along with the content and size.
                final Bitmap qrCode = QRCodeUtil.createQRImage(qrContent,
                        qrWidth, qrHeight, out);
                // If the activity is finishing, the view update is skipped and only the stream is
                // closed.
                if (isFinishing()) {
                    if (null != out) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                OPChangeOverApActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stops the spinner started in setupHotspot and swaps the loading layout
                        // for the finished image, then moves the indicator from step 2 to step 3.
                        if (progressIcon != null
                                && progressIcon.getAnimation() != null) {
                            progressIcon.getAnimation().cancel();
                        }
                        if (loadingLayout != null) {
                            loadingLayout.setVisibility(View.GONE);
                        }
                        if (qrCodeImage != null) {
                            qrCodeImage.setVisibility(View.VISIBLE);
                            qrCodeImage.setImageBitmap(qrCode);
                        }
                        topIndicator.setStep(3);
                    }
                });

                // The stream is closed on the worker thread without waiting for the UI runnable to
                // run.
                if (null != out) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Binds the layout views, picks the summary text and sets the step indicator to 2. It reads
     * isIosDevice, so onCreate must read the isIos extra before calling it.
     */
    public final void findViews() {
        contentView = findViewById(R.id.content);
        topIndicator = (OPFourDotIndicator) findViewById(R.id.top_indicator);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        qrCodeImage = (ImageView) findViewById(R.id.iv_qrcode);
        progressIcon = (ImageView) findViewById(R.id.progress_ic);
        summaryText = (TextView) findViewById(R.id.summary);
        apNameText = (TextView) findViewById(R.id.ap_name);
        apKeyText = (TextView) findViewById(R.id.ap_key);
        apNameKeyContainer = (RelativeLayout) findViewById(R.id.ap_name_key_container);
        manualConnectTipText = (TextView) findViewById(R.id.tip_to_mannual_connet);
        qrStatusText = (TextView) findViewById(R.id.qr_status_text);
        apQrContainer = (RelativeLayout) findViewById(R.id.ap_qr_container);
        titleText = (TextView) findViewById(android.support.coreui.R.id.title);

        Intent intent = this.getIntent();
        // The summary uses the OnePlus wording when the extra is absent.
        boolean isOnePlusDevice = intent.getBooleanExtra("isOnePlusDevice",
                true);
        if (isOnePlusDevice) {
            summaryText.setText(getString(R.string.op_scan_ap_summary_for_oneplus));
        } else {
            summaryText.setText(getString(R.string.op_scan_ap_summary));
        }

        // For iOS targets the title and summary are replaced with manual-connection text,
        // overriding the summary chosen above.
        if (isIosDevice) {
            titleText.setText(getString(R.string.op_mannal_tips_iphone_connect_title)); // title
            summaryText.setText(getString(R.string.op_mannal_tips_iphone_connect_summary));// summarytext
        }

        topIndicator.setStep(2);
    }

    @Override
    public void onBackPressed() {
        // Closes the hotspot and scanning and drops the state receiver before leaving;
        // stopHotspotServices does nothing if setup never ran.
        stopHotspotServices();
        unregisterApStateReceiver();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.oneplus_change_over_ap_activity);
        Intent intent = getIntent();
        if (intent != null) {
            // Read before findViews, which uses it to pick texts.
            isIosDevice = intent.getBooleanExtra("isIos", false);
        }
        findViews();
        handler = new ActivityHandler(this);

        // Kept for checkBleScanResult, which checks it before turning Bluetooth on.
        bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        LogInitializer.init(this);

        // clientCallback is added to the session of this helper. setupHotspot creates a new helper
        // later, and ApListener gives the file server to that newer helper's session.
        cloneHelper = CloneManagerFactory.create(this, "PloneClone", 1);
        if (VersionUtils.isSupportUsvMode()) {
            usvSession = cloneHelper.getSession();
            usvSession.addCallback(clientCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending scan checks, wait tips and fallback messages, so none of them runs against
        // a destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        dismissDialog();

        // Removes the callback added in onCreate; usvSession stays null when USV mode is
        // unsupported.
        if (usvSession != null) {
            usvSession.removeCallback(clientCallback);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button goes through onBackPressed, so it also stops the hotspot.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver and hotspot controller are stopped on every pause. onResume registers the
        // receiver again, but setupHotspot restarts the controller only while isInited is false.
        unregisterApStateReceiver();
        HotspotController.getInstance(this).stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the write-settings screen, so the
        // permission is checked again there.
        registerApStateReceiver();
        checkWriteSettingsPermission();
        setupApAgainIfNeeded();
    }

    public final void checkWriteSettingsPermission() {
        // Below Android M, writing system settings needs no runtime grant, so setup goes ahead at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setupHotspot();
            return;
        }

        Context context = this;
        // Without the grant, a dialog blocks setup: OK opens the system write-settings page for
        // this package, while cancel or back closes the activity. When the user returns, onResume
        // runs this check again.
        if (!Settings.System.canWrite(context)) {
            DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(context);
            builder.setTitle(getString(R.string.color_runtime_warning_dialog_title, getString(R.string.app_name)));
            builder.setMessage(getString(R.string.color_runtime_warning_dialog_disc, getString(R.string.app_name), getString(R.string.color_runtime_write_settings)));
            builder.setPositiveButton(R.string.color_runtime_warning_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String pkgName = getPackageName();
                    try {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS",
                                Uri.parse("package:" + pkgName));
                        startActivityForResult(intent, WRITE_SETTINGS_CODE);
                    } catch (ActivityNotFoundException e) {
                        Logger.error(TAG, "No Activity found to handle " +
                                "android.settings.action.MANAGE_WRITE_SETTINGS !!!");
                        e.printStackTrace();
                    } catch (Exception e) {
                        Logger.error(TAG, "start intent " +
                                "android.settings.action.MANAGE_WRITE_SETTINGS occour exception !!!");
                        e.printStackTrace();
                    }
                }
            });

            builder.setNegativeButton(R.string.color_runtime_warning_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OPChangeOverApActivity.this.finish();
                }
            });
            // Not cancelable, so back is caught by the key listener below, which finishes on key
            // down and consumes the event.
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        OPChangeOverApActivity.this.finish();
                        return true;
                    }
                    return false;
                }
            });
            builder.create().show();
        } else {
            setupHotspot();
        }
    }

    public final void dismissDialog() {
        // Only the BT/GPS dialog is stored in this field; the write-settings dialog is not, so
        // this leaves that one alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shuts down the QR executor after a client connects. The field is nulled so that a later
     * createQRCodeImage logs and returns instead of submitting to a shut-down executor.
     */
    public final void doDestroy() {
        Logger.info(TAG, "doDestroy()");
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Runs when the hotspot goes down after it was up. It stops the services and clears the setup
     * flags so the next setupHotspot call runs in full. Clearing apEnabled makes the receiver
     * ignore further broadcasts, and the expired state is then shown on the UI thread.
     */
    public final void doReset() {
        stopHotspotServices();
        isInited = false;
        hotspotInitialized = apEnabled = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showQrExpired();
            }
        });
    }

    /**
     * Runs the setup guarded by isInited: sizes the QR, starts the spinner, BLE scan and hotspot
     * controller, then starts the hotspot at once or first waits for BLE band data. A 5G-capable
     * device with no stored band needs Bluetooth and location on to scan; if either is off, the
     * user is asked to enable them.
     */
    public final void setupHotspot() {
        if (!isInited) {
            cloneHelper = CloneManagerFactory.create(this, "PloneClone", 1);
            Rect frame = new CameraManager(getApplicationContext())
                    .getFramingRect();
            // The QR is a scaled camera framing rectangle; for example, the rect 100,200,700,800
            // becomes 82,165,579,662, giving a 497 by 497 bitmap.
            frame.left = (int) (frame.left * 0.8277778F);
            frame.top = (int) (frame.top * 0.8277778F);
            frame.right = (int) (frame.right * 0.8277778F);
            frame.bottom = (int) (frame.bottom * 0.8277778F);
            qrWidth = frame.right - frame.left;
            qrHeight = frame.bottom - frame.top;

            // One linear full turn per second, repeated without end until it is cancelled once the
            // QR or credentials are shown.
            Animation animation = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setFillAfter(true);
            animation.setDuration(1000);
            animation.setRepeatCount(-1);
            LinearInterpolator linearInterpolator = new LinearInterpolator(); //匀速
            animation.setInterpolator(linearInterpolator);
            progressIcon.setImageDrawable(getDrawable(R.drawable.oneplus_ic_rotaing_circle));
            progressIcon.startAnimation(animation);
            qrStatusText.setText(getString(R.string.op_generating_qr));
            BleScanner.getInstance(this).startScan();
            HotspotController.getInstance(this).start();
            // This service request is sent before startHotspot or the BLE checks run, and only
            // while Wi-Fi is on.
            if (HotspotFeatureChecker.isSupported()) {
                WifiManager wifiManager = (WifiManager) getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifiManager.isWifiEnabled()) {
                    Intent timeSetIntent = new Intent();
                    timeSetIntent.setPackage("com.ixlalor.backuprestore.remoteservice");
                    timeSetIntent.setAction("com.ixlalor.backuprestore.ap.wifi.enable");
                    timeSetIntent.putExtra("isEnable", false);
                    this.startService(timeSetIntent);
                }
            }

            boolean hasValidBand = BandConfig.hasValidBand(this);
            Logger.d(TAG, "init -> hasValidBand = " + hasValidBand);
            if (BandConfig.isSupport5gAp(this) && !hasValidBand) {
                //support 5g ap and not has valid band information, need bt&gps
                if (BtGpsUtils.isBluetoothEnabled(this)
                        && BandConfig.isLocationEnabled(this)) {
                    scheduleBleScanChecks();
                } else {
                    showBtGpsEnableDialog();
                }
            } else {
                startHotspot();
            }
            // isInited is set last, so an exception earlier leaves setup repeatable on the next
            // resume.
            executor = Executors.newSingleThreadExecutor();
            isInited = true;
        }
    }

    /**
     * Polled once a second through MESSAGE_WAITING_BLE_SCAN_QR. A stored valid band ends the scan
     * and starts the hotspot; otherwise the check posts itself again. Polling therefore stops only
     * on success, when fallbackToApSetup removes the message, or on destroy.
     */
    public final void checkBleScanResult() {
        boolean hasValidBand = BandConfig.hasValidBand(this);
        Logger.d(TAG, "checkBleScanResult -> hasValidBand = " + hasValidBand);
        if (hasValidBand) {
            BleScanner.getInstance(this).stopScan();
            startHotspot();
        } else {
            // enable bt and gps
            if (!bluetoothAdapter.isEnabled()
                    && !BtGpsUtils.isBluetoothEnabled(this)) {
                BtGpsUtils.setBluetoothEnabled(true);
                BtGpsUtils.setLocationEnabled(this, true);
                BleScanner.getInstance(this).stopScan();
            }
            BleScanner.getInstance(this).startScan();
            handler.sendEmptyMessageDelayed(MESSAGE_WAITING_BLE_SCAN_QR,
                    BLE_SCAN_QR_TIME_INTERVAL);
        }
    }

    /**
     * Fires after MIN_BLE_SCAN_QR_TIME: cancels the pending check, records setup way 0 and starts
     * the hotspot without band data. If the band was already found, startHotspot returns at once
     * while hotspotInitialized is still true.
     */
    public final void fallbackToApSetup() {
        // fall back to ap setup
        handler.removeMessages(MESSAGE_WAITING_BLE_SCAN_QR);
        BandConfig.setResumeSetupWay(this, 0);
        BleScanner.getInstance(this).stopScan();
        startHotspot();
    }

    /**
     * Refreshes the shared VersionInfo before each QR build: resets it and stores the free size
     * from the first memory status entry.
     */
    public final void initVersionInfo() {
        ClientIdUtils.init(this);
        ClientIdUtils.init(this);
        VersionUtils.initVersion(getApplicationContext());

        long[] results = SDCardUtils.getMemoryStatus();
        VersionInfo aVersionInfo = VersionUtils.getVersion();
        aVersionInfo.reset();
        if (Logger.isDebugEnabled()) {
            // With debug logging on, 2^31 is added to the size, clamped at 0; for example,
            // 1,000,000 becomes 2,148,483,648.
            aVersionInfo.setAvailableSize(Math.max(0,
                    results[0] - (long) Integer.MIN_VALUE));
        } else {
            aVersionInfo.setAvailableSize(results[0]);
        }
        Logger.info(TAG, "init setAvailableSize: " + results[0]);
    }

    /**
     * A fresh receiver is registered on each resume and unregistered on pause, so at most one is
     * live.
     */
    public final void registerApStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        apStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The state is compared as a raw int, with 14 as the default when the extra is
                // missing; broadcasts before the hotspot reports enabled are ignored, and after
                // that state 11 resets the screen.
                int wifiApState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        14);
                Logger.info(TAG, "onReceive wifiApState =" + wifiApState
                        + ", isApStarted = " + apEnabled);
                if (!apEnabled) {
                    return;
                }

                if (wifiApState == 11) {
                    // reset
                    doReset();
                }
            }
        };
        registerReceiver(apStateReceiver, filter);
    }

    public final void stopHotspotServices() {
        // Does nothing before setupHotspot has run, so backing out of a screen that never finished
        // setup leaves ApManager untouched.
        if (!isInited) {
            return;
        }
        ApManager.getInstance(this).close();
        ApReleaser.getInstance(this).release();
        BleScanner.getInstance(this).stopScan();
        HotspotController.getInstance(this).stop();
    }

    public final void startHotspot() {
        // One start per cycle; onApDisabled or doReset clears the flag.
        if (hotspotInitialized) {
            return;
        }
        apManager = ApManager.getInstance(this);
        // If the hotspot is already on, no enable is requested; the listener is called directly so
        // the QR is built now.
        if (apManager.apAlreadyEnabled) {
            apManager.setActivity(this);
            apListener = new ApListener();
            apManager.setApCallback(apListener);
            // The executor must exist before the direct onApEnabled call below, since that call
            // reaches createQRCodeImage, which returns early when executor is null.
            executor = Executors.newSingleThreadExecutor();
            apListener.onApEnabled("192.168.43.1");
            apManager.setActivity(this);
            hotspotInitialized = true;
            hasSetupAp = true;
        } else {
            apManager.setActivity(this);
            apListener = new ApListener();
            apManager.setApCallback(apListener);
            // Here the hotspot is requested, and the QR waits for ApListener.onApEnabled.
            apManager.enableAp(true, null);
            apManager.setActivity(this);
            hotspotInitialized = true;
            hasSetupAp = true;
        }
    }

    /**
     * On resume, asks ApManager to enable the hotspot again when setup has run and its local-only
     * hotspot result equals 3. Before startHotspot, apManager is null and nothing happens.
     */
    public final void setupApAgainIfNeeded() {
        if (apManager == null) {
            return;
        }

        Logger.d(TAG, "setupApAgainIfNeeded -> isInited = " + isInited + ", mHasSetupAp = " + hasSetupAp + ", localOnlyHotspotResult = " + apManager.getLocalOnlyHotspotResult());
        if (isInited && hasSetupAp && apManager.getLocalOnlyHotspotResult() == 3) {
            apManager.enableAp(true, null);
        }
    }

    /**
     * Asks the user to turn on Bluetooth, location or both, naming only the one that is off; the
     * message for both covers any other state. Accepting turns both on and starts the timed scan
     * checks. The dialog is not cancelable and is kept for dismissDialog.
     */
    public final void showBtGpsEnableDialog() {
        String messageId = null;
        if (!BandConfig.isLocationEnabled(this)
                && BtGpsUtils.isBluetoothEnabled(this)) {
            messageId = getString(R.string.op_gps_enable_tips);
        } else if (BandConfig.isLocationEnabled(this)
                && !BtGpsUtils.isBluetoothEnabled(this)) {
            messageId = getString(R.string.op_bt_enable_tips);
        } else {
            messageId = getString(R.string.op_gps_bt_enable_tips);
        }
        DialogHelper.DialogBuilder callDialogBuilder = new DialogHelper.DialogBuilder(this);
        callDialogBuilder.setMessage(messageId);
        callDialogBuilder.setPositiveButton(getString(R.string.op_bt_enable_yes), (dialog, which) -> {
            BtGpsUtils.setBluetoothEnabled(true);
            BtGpsUtils.setLocationEnabled(this, true);
            BleScanner.getInstance(this).stopScan();
            scheduleBleScanChecks();
        });
        dialog = callDialogBuilder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Routes the three delayed messages posted by scheduleBleScanChecks and checkBleScanResult to
     * the activity passed into handleMessage.
     */
    public static final class ActivityHandler extends
            WeakHandler<OPChangeOverApActivity> {

        public ActivityHandler(final OPChangeOverApActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(final Message msg,
                                     final OPChangeOverApActivity activity) {
            switch (msg.what) {
                case MESSAGE_SHOW_WAIT_BLE_SCAN_QR: {
                    activity.showWaitBtScanTips();
                }
                break;
                case MESSAGE_WAITING_BLE_SCAN_QR: {
                    activity.checkBleScanResult();
                }
                break;
                // 4099 is the fallback message posted with MIN_BLE_SCAN_QR_TIME.
                case 4099: {
                    activity.fallbackToApSetup();
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Hides the credentials and QR, shows the expired icon and text, and turns the QR area into a
     * retry button. setupHotspot runs in full again because doReset cleared isInited, and
     * onApEnabled removes the click listener once the new hotspot is up.
     */
    public final void showQrExpired() {
        apNameKeyContainer.setVisibility(View.INVISIBLE);
        qrCodeImage.setVisibility(View.INVISIBLE);
        manualConnectTipText.setVisibility(View.INVISIBLE);
        apQrContainer.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        progressIcon.setVisibility(View.VISIBLE);
        progressIcon
                .setImageDrawable(getDrawable(R.drawable.oneplus_ic_qr_expired));
        qrStatusText.setVisibility(View.VISIBLE);
        qrStatusText.setText(getString(R.string.op_qr_expired));
        apQrContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupHotspot();
            }
        });
    }

    public final void showWaitBtScanTips() {
        // No snackbar appears if the scan found a band before the delay ran out.
        boolean hasBleScanResult = BandConfig.hasValidBand(this);
        if (!hasBleScanResult) {
            Snackbar.make(contentView,
                    getString(R.string.op_wait_bt_scan_qr_tips), 0)
                    .show();
        }
    }

    /**
     * Starts the scan and posts three messages: a result check after 1 s, the wait tip after 5 s
     * and the fallback after 15 s. Each later result check posts itself again.
     */
    public final void scheduleBleScanChecks() {
        BleScanner.getInstance(this)
                .startScan();
        handler.sendEmptyMessageDelayed(MESSAGE_WAITING_BLE_SCAN_QR,
                BLE_SCAN_QR_TIME_INTERVAL);
        handler.sendEmptyMessageDelayed(MESSAGE_SHOW_WAIT_BLE_SCAN_QR,
                MIN_BLE_SCAN_INIT_TIME);
        handler.sendEmptyMessageDelayed(
                4099,
                MIN_BLE_SCAN_QR_TIME);
    }

    /**
     * Opens the restore-preparation screen in a new task with the QR content, removes the AP
     * listener from ApManager and finishes. Both the USV session callback and
     * ApListener.onClientConnected reach this method.
     */
    public final void startPrepareRestoreActivity() {
        Logger.info(TAG, "startPrepareRestoreActivity");
        Intent intent = new Intent("com.oneplusos.intent.action.change.over.prepare.restore");
        intent.putExtra("qr_content", qrContent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        if (apManager != null && apListener != null) {
            apManager.removeApCallback(apListener);
            apListener = null;
        }

        finish();
    }

    public final void unregisterApStateReceiver() {
        // Nulled after unregistering, so the second call (onBackPressed, then onPause after
        // finish) does nothing.
        if (apStateReceiver != null) {
            unregisterReceiver(apStateReceiver);
            apStateReceiver = null;
        }
    }

    /**
     * Callback currently given to ApManager; nulled once the restore screen starts.
     */
    public ApListener apListener;

    /**
     * Receives hotspot events from ApManager; startHotspot also calls onApEnabled directly when
     * the hotspot was already on.
     */
    public final class ApListener implements ApManager.ApCallback {
        /**
         * 通知AP已启动成功并显示QR
         */
        @Override
        public void onApEnabled(final String ipAddr) {
            // Clears the retry click listener set by showQrExpired and, where the hotspot feature
            // is supported, starts the remote service's status-listen action.
            Logger.info(TAG, "onApEnabled ipAddr = " + ipAddr);
            OPChangeOverApActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    apQrContainer.setOnClickListener(null);
                    if (HotspotFeatureChecker.isSupported()) {
                        Intent timeSetIntent = new Intent();
                        timeSetIntent.setPackage("com.ixlalor.backuprestore.remoteservice");
                        timeSetIntent.setAction("com.ixlalor.backuprestore.ap.status.listen");
                        startService(timeSetIntent);
                    }
                }
            });
            // Set before the QR is shown, so the state receiver reacts to changes from here on.
            apEnabled = true;
            showQrCode(ipAddr, 1);
            // Two enables within a second start the server only once; for example, enables at
            // 5,000 and 5,600 ms differ by 600, so the second is skipped. Math.abs lets a clock
            // moved back by more than a second still allow a start.
            if (Math.abs(System.currentTimeMillis() - lastApEnabledTime) > MIN_CLIENT_CHANGE_TIME) {
                lastApEnabledTime = System.currentTimeMillis();
                ClientFileServer fileServer = ClientFileServer.getInstance();
                cloneHelper.getSession().setFileServer(fileServer);
                fileServer.prepare();
                fileServer.start();
                Logger.d(TAG, "onApEnabled to start fileServer");
            } else {
                Logger.d(TAG, "onApEnabled time interval too short");
            }
        }

        /**
         * 通知客户端已链接上来
         */
        @Override
        public void onClientConnected() {
            // start prepare restore
            Logger.info(TAG, "onClientConnected start");
            // The executor is shut down right after the restore screen starts, so no further QR
            // render can be queued.
            OPChangeOverApActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startPrepareRestoreActivity();
                    doDestroy();
                }
            });
            Logger.info(TAG, "onClientConnected end");
        }

        @Override
        public void onApDisabled() {
            Logger.info(TAG, "onApDisabled");
            // Lets a later startHotspot call start the hotspot again.
            hotspotInitialized = false;
        }

        @Override
        public void onClientDisconnected() {
            Logger.info(TAG, "onClientDisconnected");
        }
    }

    /**
     * Builds the QR text from the hotspot address, SSID and password plus client count, band,
     * device flags and version, then renders it. Returns without change when ApManager or its
     * ApInfo is missing, leaving any earlier QR in place.
     */
    public final void showQrCode(String ipAddr, int clientCount) {
        Logger.info(TAG, "showQRCode " + ipAddr + ", " + clientCount);
        if (apManager == null) {
            return;
        }
        if (apManager.getApInfo() == null) {
            return;
        }
        initVersionInfo();
        final ApInfo apInfo = apManager.getApInfo();
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setIpAddress(ipAddr);
        requestBuilder.setSsid(apInfo.getSsid());
        requestBuilder.setPassword(apInfo.getPassword());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // iOS targets get no QR, so the QR area is hidden and its spinner stopped here;
                // other targets also get the manual-connect tip next to the credentials.
                if (!isIosDevice) {
                    manualConnectTipText.setVisibility(View.VISIBLE);
                } else {
                    apQrContainer.setVisibility(View.GONE);
                    if (progressIcon != null
                            && progressIcon.getAnimation() != null) {
                        progressIcon.getAnimation().cancel();
                    }
                }
                apNameKeyContainer.setVisibility(View.VISIBLE);
                apNameText.setText(apInfo.getSsid());
                apKeyText.setText(apInfo.getPassword());
            }
        });
        requestBuilder.setClientCount(clientCount);
        requestBuilder.setApBand(apManager.getApBand());
        requestBuilder.setSupportOnePlusSwitch(CheckUtils.isNoteSupportOnePlusSwitch(this));
        // The O2 flag is sent as 1 or 0.
        requestBuilder.setO2((CheckUtils.isO2()) ? 1 : 0);
        requestBuilder.setLauncherVersion((CheckUtils.getLauncherVersion(this)));
        VersionInfo aVersionInfo = VersionUtils.getVersion();
        // update refreshes the version data from this context before it is added to the request.
        if (aVersionInfo != null) {
            aVersionInfo.update(this);
            requestBuilder.setVersion(aVersionInfo);
        }
        qrContent = requestBuilder.build();
        createQRCodeImage();
    }

}
