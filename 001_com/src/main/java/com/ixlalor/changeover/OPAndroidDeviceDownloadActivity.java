/*
 * Runs the first step (indicator step 1) of a device-to-device flow. It shows a QR code for the
 * download URL and a button that continues to OPChangeOverApActivity with isOnePlusDevice set to
 * false. A reflective feature check picks the layout. A battery receiver keeps the level and
 * charging state current. The button only proceeds when the level is at least 30 or the phone is
 * charging; otherwise a dialog shows, which the receiver dismisses once power recovers. After
 * that, a permission request runs before the next screen starts. The QR bitmap is built on a
 * background thread and posted to the UI thread.
 */
package com.ixlalor.changeover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import shared.foundation.app.helper.PermissionHelper;
import shared.foundation.ui.dialog.DialogHelper;
import com.oplus.backuprestore.common.utils.Logger;

import com.google.zxing.client.android.QRCodeUtil;
import com.google.zxing.client.android.camera.CameraManager;
import com.ixlalor.backuprestore.R;
import com.ixlalor.lib.widget.button.OPButton;
import com.ixlalor.oneplus.widget.OPFourDotIndicator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OPAndroidDeviceDownloadActivity extends BaseActivity implements View.OnClickListener {
    public static final String DEMO_QRCODE_FILE_NAME = "demo_code";
    /**
     * Factor applied to every edge of the camera framing rect to size the QR image.
     */
    public static final float QR_CODE_SCALE = 0.8277778f;
    /**
     * Same threshold as the literal 30 compared in onClick and checkLowBatteryDialog.
     */
    public static final int REQUIRED_MIN_BATTERY_LEVEL = 30;
    public static final String TAG = "OPAndroidDeviceDownloadActivity";
    public static final String URL_OVERSEA = "https://www.vendor.example/hk/rom/phoneswitch";
    public OPButton btn;
    public TextView downloadLinkTv;
    public ImageView imgView;
    public boolean isOverSea = false;
    public OPFourDotIndicator mIndicator;
    /**
     * Stays 0 until the first BATTERY_CHANGED broadcast, and 0 counts as low battery.
     */
    public int mBatteryLevel;
    public DialogHelper mLowBatteryDialog;
    public PermissionHelper mRuntimePermissionAlert;
    public BatteryReceiver mReceiver;
    public boolean mIsCharging;
    /**
     * Read by the background QR task, so it must be set before createQRCodeImage runs.
     */
    public String url;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chooses the layout. findViews looks up the download link view only for the non-oversea
        // layout.
        this.isOverSea = isOpFeatureSupported();
        Logger.info(TAG, "isOverSea = " + this.isOverSea);
        int iLayout = this.isOverSea ? R.layout.android_device_download_activity_oversea : R.layout.android_device_download_activity;
        setContentView(iLayout);
        this.url = URL_OVERSEA;
        findViews();
        // Registered here and unregistered in onDestroy. Until broadcasts arrive, the battery
        // fields keep their defaults.
        registerBatteryReceiver();
        createQRCodeImage();
    }

    private void findViews() {
        this.imgView = (ImageView) findViewById(R.id.qr);
        this.btn = (OPButton) findViewById(R.id.btn);
        this.btn.setOnClickListener(this);
        this.mIndicator = (OPFourDotIndicator) findViewById(R.id.top_indicator);
        this.mIndicator.setStep(1);
        if (!this.isOverSea) {
            this.downloadLinkTv = (TextView) findViewById(R.id.download_link);
            this.downloadLinkTv.setText(URL_OVERSEA);
        }
    }

    /**
     * Derives the image size from the camera framing rect and then hands the drawing to a
     * single-thread executor. The QR bitmap is written to a private file and shown in imgView.
     */
    private void createQRCodeImage() {
        ExecutorService fixedThreadPool = Executors.newSingleThreadExecutor();
        CameraManager cameraManager = new CameraManager(getApplicationContext());
        Rect rect = cameraManager.getFramingRect();
        // Each edge is scaled, not just the size. For example, left 100 becomes (int)82.78 = 82
        // and right 500 becomes 413, so the width is 331.
        rect.left = (int) (((float) rect.left) * QR_CODE_SCALE);
        rect.top = (int) (((float) rect.top) * QR_CODE_SCALE);
        rect.right = (int) (((float) rect.right) * QR_CODE_SCALE);
        rect.bottom = (int) (((float) rect.bottom) * QR_CODE_SCALE);
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        fixedThreadPool.execute(new Runnable() {
            public void run() {
                boolean isOpenSuccess = false;
                FileOutputStream fos = null;
                try {
                    // Any existing file is deleted before the stream is opened with mode 0. If the
                    // open fails, the task logs and returns without showing an image.
                    File parentDir = OPAndroidDeviceDownloadActivity.this.getDir("", 0);
                    File file = new File(parentDir, OPAndroidDeviceDownloadActivity.DEMO_QRCODE_FILE_NAME);
                    if (file.exists()) {
                        file.delete();
                    }
                    fos = OPAndroidDeviceDownloadActivity.this.openFileOutput(OPAndroidDeviceDownloadActivity.DEMO_QRCODE_FILE_NAME, 0);
                    isOpenSuccess = true;
                } catch (FileNotFoundException e) {
                    Logger.error(OPAndroidDeviceDownloadActivity.TAG, "open file failed.");
                }
                if (!isOpenSuccess) {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                    return;
                }
                // The URL, the scaled size and the open stream go to createQRImage. From here on,
                // every exit path closes fos.
                final Bitmap bitmap = QRCodeUtil.createQRImage(OPAndroidDeviceDownloadActivity.this.url, width, height, fos);
                // If the activity is finishing, the bitmap is not posted, so no view of a closing
                // screen is touched.
                if (OPAndroidDeviceDownloadActivity.this.isFinishing()) {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e22) {
                            e22.printStackTrace();
                        }
                    }
                    return;
                }
                // View updates must happen on the UI thread, so the bitmap is handed over through
                // runOnUiThread.
                OPAndroidDeviceDownloadActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        OPAndroidDeviceDownloadActivity.this.imgView.setVisibility(0);
                        OPAndroidDeviceDownloadActivity.this.imgView.setImageBitmap(bitmap);
                    }
                });
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e222) {
                        e222.printStackTrace();
                    }
                }
            }
        });
    }

    // Reflectively calls OpFeatures.isSupport(1); any failure counts as unsupported.
    private boolean isOpFeatureSupported() {
        // If the class lookup fails, clazz stays null and the call below throws. The general
        // Exception catch then returns false, which selects the non-oversea layout.
        Class<?> clazz = null;
        try {
            clazz = Class.forName("android.util.OpFeatures");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            return ((Boolean) clazz.getMethod("isSupport", new Class[]{int[].class}).invoke(null, new Object[]{new int[]{1}})).booleanValue();
        } catch (NoSuchMethodException e3) {
            e3.printStackTrace();
            return false;
        } catch (IllegalAccessException e4) {
            e4.printStackTrace();
            return false;
        } catch (InvocationTargetException e5) {
            e5.printStackTrace();
            return false;
        } catch (Exception e22) {
            e22.printStackTrace();
            return false;
        }
    }

    /**
     * Listens for power connect and disconnect plus battery changes. Each broadcast updates
     * mBatteryLevel or mIsCharging and then rechecks the low-battery dialog.
     */
    private void registerBatteryReceiver() {
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        batteryFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        batteryFilter.addAction("android.intent.action.BATTERY_CHANGED");
        this.mReceiver = new BatteryReceiver();
        registerReceiver(this.mReceiver, batteryFilter);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                // Level 25 while unplugged shows the dialog and stops. Level 25 while charging, or
                // level 30 or more, goes on to the permission request.
                if (this.mBatteryLevel < 30 && !this.mIsCharging) {
                    showLowBatteryDialog();
                    return;
                } else {
                    // onResult starts OPChangeOverApActivity without reading its boolean argument.
                    this.mRuntimePermissionAlert = new PermissionHelper(this, new PermissionHelper.Callback() {
                        public void onResult(boolean what) {
                            Intent intent = new Intent();
                            intent.setClass(OPAndroidDeviceDownloadActivity.this, OPChangeOverApActivity.class);
                            intent.putExtra("isOnePlusDevice", false);
                            OPAndroidDeviceDownloadActivity.this.startActivity(intent);
                        }
                    });
                    // Uses request code 1. The grant results come back through
                    // onRequestPermissionsResult, which forwards them to this helper.
                    this.mRuntimePermissionAlert.requestPermissions(this, 1);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * The dialog is kept in mLowBatteryDialog so that checkLowBatteryDialog and onDestroy can
     * dismiss it.
     */
    private void showLowBatteryDialog() {
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
        builder.setTitle(getString(R.string.op_low_battery_dlg_title));
        builder.setMessage(getString(R.string.op_low_battery_dlg_message));
        builder.setPositiveButton(getString(R.string.op_low_battery_dlg_btn_text), null);
        this.mLowBatteryDialog = builder.create();
        this.mLowBatteryDialog.show();
    }

    /**
     * Runs after every battery broadcast. It closes a showing dialog once the level reaches 30 or
     * charging starts, and clears the field.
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
     * Unregisters the receiver and nulls it so it is not unregistered twice. Any showing dialog is
     * dismissed.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.mReceiver != null) {
            unregisterReceiver(this.mReceiver);
            this.mReceiver = null;
        }
        if (this.mLowBatteryDialog != null && this.mLowBatteryDialog.isShowing()) {
            this.mLowBatteryDialog.dismiss();
            this.mLowBatteryDialog = null;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 16908332) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards the results to the helper created in onClick; if the button was never used, the
     * helper is null and nothing is forwarded.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.mRuntimePermissionAlert != null) {
            this.mRuntimePermissionAlert.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Power connect and disconnect set the charging flag directly. BATTERY_CHANGED sets both the
     * level and the charging flag from the status extra. Each broadcast ends by rechecking the
     * low-battery dialog.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.ACTION_POWER_CONNECTED")) {
                OPAndroidDeviceDownloadActivity.this.mIsCharging = true;
            } else if (action.equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
                OPAndroidDeviceDownloadActivity.this.mIsCharging = false;
            } else if (action.equals("android.intent.action.BATTERY_CHANGED")) {
                // A missing level extra reads as 0, which counts as low battery.
                OPAndroidDeviceDownloadActivity.this.mBatteryLevel = intent.getIntExtra("level", 0);
                int status = intent.getIntExtra("status", -1);
                // 2 = charging, 5 = full
                OPAndroidDeviceDownloadActivity.this.mIsCharging = status == 2 || status == 5;
            }
            Logger.info(TAG, "mIsCharging = " + OPAndroidDeviceDownloadActivity.this.mIsCharging
                    + ", mBatteryLevel = " + OPAndroidDeviceDownloadActivity.this.mBatteryLevel);
            OPAndroidDeviceDownloadActivity.this.checkLowBatteryDialog();
        }
    }
}
