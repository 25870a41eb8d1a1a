/*
 * Backs up device settings and ringtone choices into a directory the host names through the "path"
 * entry of each Bundle. onCreate keeps the Context, and onPrepare records whether the run is a
 * changeover and creates the directory. onBackup then may wait for a clone session before writing
 * two files: the settings as JSON and a one-line ring index, with the ring sound files copied
 * beside them. onDestroy reports the final result and counts, while the pause, continue and cancel
 * callbacks only log.
 */
package com.ixlalor.oneplus.plugins.sysconfig;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.coloros.changeover.msg.UsvSession;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import app.media.MediaUtils;
import app.media.SettingsHelper;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OPSysConfigBackupPlugin extends BackupPlugin {

    public static final String TAG = "OPSysConfigBackupPlugin";
    /**
     * Context from onCreate; readSettings and backupRingsConfig read through it, so onCreate must
     * run before onBackup.
     */
    public Context mCtx;
    /**
     * onDestroy reports result 3 when this is true and 1 otherwise.
     */
    public boolean mIsCancel;  // 标识用户是否手动取消迁移操作，true=取消，false=没有取消
    /**
     * Set in onPrepare from the engine config's source. When true, onBackup waits for the clone
     * session before backing up, so onPrepare has to run first.
     */
    public boolean mIsChangeOver;

    @Override
    public void onCreate(Context context, BRPluginHandler handler) {
        super.onCreate(context, handler);
        Logger.d(TAG, "onCreate");
        mCtx = context;
    }

    /**
     * Reports a fixed estimate rather than measuring anything: one item and a preview size of 1024
     * * 1024 = 1,048,576.
     */
    @Override
    public Bundle onPreview(Bundle data) {
        Logger.d(TAG, "onPreview bundle = " + data);
        Bundle bundle = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, 1);
        BRListener.ProgressConstants.Helper.putPreviewDataSize(bundle, 1024 * 1024);
        return bundle;
    }

    @Override
    public Bundle onPrepare(Bundle data) {
        Logger.d(TAG, "onPrepare bundle = " + data);
        boolean isChangeover = false;

        // The source comes from the nested "config" Bundle, and a match with the fixed source
        // string marks a changeover.
        Bundle config = data.getBundle("config");
        isChangeover = "PloneClone".equals(new BREngineConfig(config)
                .getSource());
        mIsChangeOver = isChangeover;

        String path = data.getString("path");
        Logger.d(TAG, "onPrepare path = " + path);

        // Creates the backup directory and any missing parents so the file writes in onBackup have
        // a place to go; the return value of mkdirs is not checked.
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        Bundle bundle = new Bundle();
        // Announces one unit of work, which matches the single completed count reported after the
        // ring backup.
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, 1);
        return bundle;
    }

    @Override
    public void onBackup(Bundle data) {
        Logger.d(TAG, "onBackup bundle = " + data);

        // 等待messageManager连接，最多重试3次
        if (mIsChangeOver) {
            Context context = getContext();
            UsvSession messageManager = null;
            // The session is requested from the factory under the same source name that onPrepare
            // compares against.
            messageManager = CloneManagerFactory
                    .create(context, "PloneClone", 0)
                    .getSession();
            // Sleeps for 5000 ms up to three times and checks the connection after each sleep, so
            // the wait lasts at least 5 and at most 15 seconds. The backup goes on whether or not
            // the session connects, and an interrupt is printed without ending the loop.
            for (int i = 0; i < 3; i++) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (messageManager.isConnected()) {
                    Logger.info(TAG, "messageManager.isConnected() true");
                    break;
                } else {
                    Logger.info(TAG, "messageManager.isConnected() false");
                }
            }
        }

        String path = data.getString("path");
        Logger.d(TAG, "onBackup path = " + path);

        // This Bundle is filled and sent as progress only inside backupRingsConfig, so no progress
        // update is made when path is empty.
        Bundle bundle = new Bundle();

        // Settings are written first, before the path check that guards the ring backup.
        backupSettingConfig(path);
        if (!TextUtils.isEmpty(path))
            backupRingsConfig(path, bundle);
    }

    /**
     * Always reports one of one item completed; only the result code depends on the cancel flag.
     */
    @Override
    public Bundle onDestroy(Bundle data) {
        Logger.d(TAG, "onDestroy bundle = " + data);

        Bundle bundle = new Bundle();
        int result = 1;
        if (mIsCancel) {
            result = 3;
        }

        BRListener.ProgressConstants.Helper.putBRResult(bundle, result);
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, 1);
        BRListener.ProgressConstants.Helper.putCompletedCount(bundle, 1);

        return bundle;
    }

    @Override
    public void onContinue(Bundle data) {
        Logger.d(TAG, "onContinue bundle = " + data);
    }

    @Override
    public void onPause(Bundle data) {
        Logger.d(TAG, "onPause bundle = " + data);
    }

    @Override
    public void onCancel(Bundle data) {
        Logger.d(TAG, "onCancel bundle = " + data);
    }

    /**
     * Creates an empty settings file, reads the current settings into a JSON object and writes
     * that object as one line.
     */
    private void backupSettingConfig(String path) {
        File settingFiles = createSettingBackupFile(path);
        JSONObject json_settings = readSettings(mCtx);
        writeJsonToFile(settingFiles, json_settings);

    }

    /**
     * 创建备份设置文件
     */
    private File createSettingBackupFile(String path) {
        // Any earlier file is deleted and recreated empty. A creation error is only printed, and
        // the File is still returned for writeJsonToFile to open.
        File settingFiles = new File(path + File.separator + "oneplus_settings");
        if (settingFiles.exists()) {
            settingFiles.delete();
            try {
                settingFiles.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                settingFiles.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return settingFiles;
    }

    /**
     *  往JSON中放数据
     */
    private void putAppName(JSONObject json_object, String packageName, String appName) {
        // A null name leaves the key out of the JSON entirely instead of storing anything under
        // it.
        if (appName != null) {
            try {
                json_object.put(packageName, appName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取手机设置数据
     */
    private JSONObject readSettings(Context context) {
        // Each put can throw JSONException, and because there is one catch, a failure skips every
        // later key and returns the object filled so far.
        JSONObject json_object = new JSONObject();
        try {
            json_object.put("status_bar_battery_style", SettingsHelper.getStatusBarBatteryStyle(context));
            json_object.put("auto_time", SettingsHelper.getAutoTimeSwitch(context));
            json_object.put("auto_time_zone", SettingsHelper.getAutoTimeZoneSwitch(context));
            // The boolean is stored as a string: true becomes "24" and false becomes "12".
            json_object.put("time_12_24", SettingsHelper.getIs24HourFormat(context)?"24":"12");
            json_object.put("oem_font_mode", SettingsHelper.getFont(context));
            json_object.put("oem_black_mode", SettingsHelper.getCustomEditionThemeMode(context));
            json_object.put("op_customization_theme_style", SettingsHelper.getPresetTheme(context));
            json_object.put("icon_blacklist", SettingsHelper.getStatusBarIconBlacklist(context));
            json_object.put("status_bar_battery_style", SettingsHelper.getStatusBarBatteryStyle(context));
            json_object.put("oem_acc_sensor_rotate_silent", SettingsHelper.getRotateSilentState(context));
            json_object.put("oem_acc_sensor_three_finger", SettingsHelper.getThreeSwipeScreenShotState(context));
            json_object.put("oem_acc_blackscreen_gestrue_enable", SettingsHelper.getBlackGestureValue(context));
            json_object.put("op_fingerprint_long_press_camera_shot", SettingsHelper.getFingerprintGestureLongPressCameraState(context));


            // The five gesture entries go through putAppName, so a gesture whose app name lookup
            // returns null is left out rather than stored.
            String drawOAppName = SettingsHelper.getDrawOStartAppName(context);
            Logger.d(TAG, "drawOAppName : " + drawOAppName);
            putAppName(json_object, "oem_acc_blackscreen_gesture_o", drawOAppName);

            String drawVAppName = SettingsHelper.getDrawVStartAppName(context);
            Logger.d(TAG, "drawVAppName : " + drawVAppName);
            putAppName(json_object, "oem_acc_blackscreen_gesture_v", drawVAppName);

            String drawSAppName = SettingsHelper.getDrawSStartAppName(context);
            Logger.d(TAG, "drawSAppName : " + drawSAppName);
            putAppName(json_object, "oem_acc_blackscreen_gesture_s", drawSAppName);

            String drawMAppName = SettingsHelper.getDrawMStartAppName(context);
            Logger.d(TAG, "drawMAppName : " + drawMAppName);
            putAppName(json_object, "oem_acc_blackscreen_gesture_m", drawMAppName);

            String drawWAppName = SettingsHelper.getDrawWStartAppName(context);
            Logger.d(TAG, "drawWAppName : " + drawWAppName);
            putAppName(json_object, "oem_acc_blackscreen_gesture_w", drawWAppName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json_object;
    }

    /**
     * 将JSON对象写入文件
     */
    private void writeJsonToFile(File file, JSONObject json_object) {
        // println adds one line terminator after the JSON text. The stream is closed in finally
        // even when writing fails, and a file that cannot be opened is only printed.
        PrintStream ps = null;
        try {
            ps = new PrintStream(new FileOutputStream(file));
            ps.println(json_object.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    /**
     * Reads five system sound settings and resolves each URI to a file path. It copies those files
     * into the backup directory, writes an index that maps each setting name to its path, and then
     * reports one completed item through the host handler.
     */
    private void backupRingsConfig(String dataPath, Bundle bundle) {
        // 读取系统铃声设置
        final String RINGTONE = Settings.System.getString(mCtx
                .getContentResolver(), "ringtone");
        final String RINGTONE_2 = Settings.System.getString(mCtx
                .getContentResolver(), "ringtone_2");
        final String ALARM_AlERT = Settings.System.getString(mCtx
                .getContentResolver(), "alarm_alert");
        final String MMS_NOTIFICATION = Settings.System.getString(mCtx
                .getContentResolver(), "mms_notification");
        final String NOTIFICATION_SOUND = Settings.System.getString(mCtx
                .getContentResolver(), "notification_sound");
        Logger.d(TAG, "ringtone = " + RINGTONE);
        Logger.d(TAG, "ringtone_2 = " + RINGTONE_2);
        Logger.d(TAG, "alarm_alert = " + ALARM_AlERT);
        Logger.d(TAG, "mms_notification = " + MMS_NOTIFICATION);
        Logger.d(TAG, "notification_sound = " + NOTIFICATION_SOUND);

        // 获取铃声文件的真实路径
        String realPath = MediaUtils.getRealPathFromUri(mCtx, TextUtils
                .isEmpty(RINGTONE) ? null : Uri.parse(RINGTONE));
        String realPath_2 = MediaUtils.getRealPathFromUri(mCtx, TextUtils
                .isEmpty(RINGTONE_2) ? null : Uri.parse(RINGTONE_2));
        String realPath_3 = MediaUtils.getRealPathFromUri(mCtx, TextUtils
                .isEmpty(ALARM_AlERT) ? null : Uri.parse(ALARM_AlERT));
        String realPath_4 = MediaUtils.getRealPathFromUri(mCtx, TextUtils
                .isEmpty(MMS_NOTIFICATION) ? null : Uri
                .parse(MMS_NOTIFICATION));
        String realPath_5 = MediaUtils.getRealPathFromUri(mCtx, TextUtils
                .isEmpty(NOTIFICATION_SOUND) ? null : Uri
                .parse(NOTIFICATION_SOUND));


        // 文件拷贝
        try {
            // Each copy keeps its file name under dataPath. All five copies share one try, so an
            // IOException on one skips the copies after it, but the index below is still written.
            if (!TextUtils.isEmpty(realPath)) {
                FileUtils.copyFileToDirectory(new File(realPath), new File(dataPath));
            }
            if (!TextUtils.isEmpty(realPath_2)) {
                FileUtils.copyFileToDirectory(new File(realPath_2), new File(dataPath));
            }
            if (!TextUtils.isEmpty(realPath_3)) {
                FileUtils.copyFileToDirectory(new File(realPath_3), new File(dataPath));
            }
            if (!TextUtils.isEmpty(realPath_4)) {
                FileUtils.copyFileToDirectory(new File(realPath_4), new File(dataPath));
            }
            if (!TextUtils.isEmpty(realPath_5)) {
                FileUtils.copyFileToDirectory(new File(realPath_5), new File(dataPath));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "ringtone RealPath =" + realPath);
        Logger.d(TAG, "ringtone_2 RealPath =" + realPath_2);
        Logger.d(TAG, "alarm_alert RealPath =" + realPath_3);
        Logger.d(TAG, "mms_notification RealPath =" + realPath_4);
        Logger.d(TAG, "notification_sound RealPath =" + realPath_5);


        // 创建备份文件
        File rings = new File(dataPath + File.separator + "oneplus_rings");
        if (rings.exists()) {
            rings.delete();
            try {
                rings.createNewFile();
            } catch (IOException e) {

                e.printStackTrace();
            }
        } else {
            try {
                rings.createNewFile();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        // 写文件
        PrintStream ps = null;
        try {
            ps = new PrintStream(new FileOutputStream(rings));
            // Each non-empty path adds the key, the separator, the path and the separator again,
            // in a fixed order and all on one line. For example, if only ringtone resolves to
            // /a.ogg and alarm_alert to /b.ogg, the line is ringtone, SEP, /a.ogg, SEP,
            // alarm_alert, SEP, /b.ogg, SEP joined together. The stored path is the source path,
            // not where the copy went.
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(realPath)) {
                sb.append("ringtone").append("##ONEPLUS@@")
                        .append(realPath).append("##ONEPLUS@@");
            }
            if (!TextUtils.isEmpty(realPath_2)) {
                sb.append("ringtone_2").append("##ONEPLUS@@")
                        .append(realPath_2).append("##ONEPLUS@@");
            }
            if (!TextUtils.isEmpty(realPath_3)) {
                sb.append("alarm_alert").append("##ONEPLUS@@")
                        .append(realPath_3).append("##ONEPLUS@@");
            }
            if (!TextUtils.isEmpty(realPath_4)) {
                sb.append("mms_notification").append("##ONEPLUS@@")
                        .append(realPath_4).append("##ONEPLUS@@");
            }
            if (!TextUtils.isEmpty(realPath_5)) {
                sb.append("notification_sound").append("##ONEPLUS@@")
                        .append(realPath_5).append("##ONEPLUS@@");
            }
            ps.println(sb.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
        // Progress is reported only here, after both the copies and the index write, as one of one
        // done.
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, 1);
        BRListener.ProgressConstants.Helper.putCompletedCount(bundle, 1);

        getBRPluginHandler().updateProgress(bundle);
    }

}
