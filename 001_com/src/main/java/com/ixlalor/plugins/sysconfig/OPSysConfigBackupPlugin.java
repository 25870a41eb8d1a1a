/*
 * Backs up a set of system settings and the current sound files into one folder under the engine's
 * backup root. onPrepare creates that folder and announces one unit of work. onBackup then writes
 * the settings as a single JSON line to a settings file, copies each resolvable sound file into
 * the folder, and writes an index file that pairs each sound setting name with that sound's
 * original file path. Progress is sent as one of one once the index is written, and onDestroy
 * returns a result code chosen from the cancel flag along with the same counts. Exceptions caught
 * in each step are logged rather than thrown, so a failing step leaves a partial backup instead of
 * ending the run.
 */
package com.ixlalor.plugins.sysconfig;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import app.io.FileWriteStream;

import org.apache.commons.io.FileUtils;

import app.media.MediaUtils;
import app.media.SettingsHelper;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backuprestore.common.utils.LogUtils;
import com.oplus.backuprestore.common.utils.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import org.json.JSONException;
import org.json.JSONObject;

public class OPSysConfigBackupPlugin extends BackupPlugin
{
    public static final String TAG = "OPSysConfigBackupPlugin";
    /**
     * Decides which result code onDestroy reports.
     */
    private boolean mIsCancel;
    /**
     * Set in onPrepare from the engine's source string.
     */
    private boolean mIsChangeOver;
    /**
     * Context saved in onCreate. Every settings read and sound lookup goes through it, so onCreate
     * must run before onBackup.
     */
    private Context mCtx;
    private static final String BACKUP_FOLDER = "OPSystemConfig";

    @Override
    public void onCreate(Context ctx, BRPluginHandler brPluginHandler, BREngineConfig brEngineConfig) {
        super.onCreate(ctx, brPluginHandler, brEngineConfig);
        LogUtils.i(TAG, "onCreate");
        this.mCtx = ctx;
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        LogUtils.i(TAG,"onPrepare bundle = " + bundle);
        // True only when the engine source is exactly that string. Calling equals on the literal
        // keeps a null source from throwing.
        mIsChangeOver = "PhoneClone".equals(getBREngineConfig().getSource());
        File file = new File(getBREngineConfig().getBackupRootPath(),"OPSystemConfig");
        LogUtils.i(TAG, "onPrepare path = " + file);
        // mkdirs also creates any missing parents. onBackup relies on this folder already existing
        // when it creates the settings and index files.
        if(!file.exists()) {
            file.mkdirs();
        }

        Bundle bundle1 = new Bundle();
        // The whole plugin counts as a single unit of progress, matching the one-of-one update
        // sent at the end of backupRingsConfig.
        ProgressHelper.putMaxCount(bundle1, 1);
        return bundle1;
    }

    @Override
    public Bundle onPreview(Bundle bundle)
    {
        LogUtils.i(TAG, "onPreview bundle = " + bundle);
        Bundle bundle1 = new Bundle();
        ProgressHelper.putMaxCount(bundle1, 1);
        // Preview reports fixed figures without measuring anything: one item and a data size of
        // 1048576.
        ProgressHelper.putPreviewDataSize(bundle1, 1048576L);
        return bundle1;
    }

    @Override
    public void onContinue(Bundle bundle) {
        LogUtils.i(TAG, "onContinue bundle = " + bundle);
    }

    @Override
    public void onPause(Bundle bundle) {
        LogUtils.i(TAG,"onPause bundle = " + bundle);
    }

    @Override
    public void onBackup(Bundle bundle) {
        LogUtils.i(TAG,"onBackup bundle = " + bundle);
        // Rebuilds the same folder path that onPrepare created, so onPrepare must run first or the
        // file creation below has no directory to work in.
        File file = new File(getBREngineConfig().getBackupRootPath(),"OPSystemConfig");
        String path = file.getAbsolutePath();

        LogUtils.i(TAG, "onBackup path = " + path);
        Bundle bundle1 = new Bundle();
        // Settings go first. The sound step is guarded by a non-empty check, and getAbsolutePath
        // of this non-empty path is never empty, so both steps run. The new bundle is filled with
        // progress counts inside backupRingsConfig.
        backupSettingConfig(path);
        if(!TextUtils.isEmpty(path)) {
            backupRingsConfig(path, bundle1);
        }
    }

    private void backupSettingConfig(String str) {
        // readSettings never returns null, so writeJsonToFile always gets an object, though it may
        // be empty or partial.
        File file = createSettingBackupFile(str);
        writeJsonToFile(file, readSettings(mCtx));
    }

    private void writeJsonToFile(File file, JSONObject object) {
        PrintStream printStream = null;
        try {
            // autoFlush is off, so the text reaches the file when the stream is flushed on close
            // in the finally block. The object goes out as one line ending in a newline, and
            // readLine strips that newline on restore.
            printStream = new PrintStream(new FileWriteStream(file), false, "utf-8");
            printStream.println(object.toString());
        } catch (Exception e) {
            LogUtils.w(TAG, "writeJsonToFile, exception: " + e);
        } finally {
            StreamUtils.closeQuietly(printStream);
        }
    }

    /**
     * Deletes any earlier settings file and creates a fresh empty one. A createNewFile failure is
     * only logged and the File is returned anyway, so the write that follows decides the outcome.
     */
    private File createSettingBackupFile(String str) {
        String str2 = str + File.separator + "oneplus_settings";
        File file = new File(str2);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            LogUtils.w(TAG, "createSettingBackupFile, exception: " + e);
        }
        return file;
    }

    /**
     * Collects the settings into one JSON object under fixed keys. JSONObject.put throws only for
     * invalid values such as non-finite numbers. The first such throw ends the collection, and the
     * keys already put are still returned. A null value removes the key rather than storing it.
     */
    private JSONObject readSettings(Context context) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("status_bar_battery_style", SettingsHelper.getStatusBarBatteryStyle(context));
            jSONObject.put("auto_time", SettingsHelper.getAutoTimeSwitch(context));
            jSONObject.put("auto_time_zone", SettingsHelper.getAutoTimeZoneSwitch(context));
            // Stored as the text "24" or "12" rather than a boolean: a true result gives "24".
            jSONObject.put("time_12_24", SettingsHelper.getIs24HourFormat(context) ? "24" : "12");
            jSONObject.put("oem_font_mode", SettingsHelper.getFont(context));
            jSONObject.put("oem_black_mode",SettingsHelper.getCustomEditionThemeMode(context));
            jSONObject.put("op_customization_theme_style",SettingsHelper.getPresetTheme(context));
            jSONObject.put("icon_blacklist",SettingsHelper.getStatusBarIconBlacklist(context));
            jSONObject.put("status_bar_battery_style", SettingsHelper.getStatusBarBatteryStyle(context));
            jSONObject.put("oem_acc_sensor_rotate_silent",SettingsHelper.getRotateSilentState(context));
            jSONObject.put("oem_acc_sensor_three_finger",SettingsHelper.getThreeSwipeScreenShotState(context));
            jSONObject.put("oem_acc_blackscreen_gestrue_enable", SettingsHelper.getBlackGestureValue(context));
            jSONObject.put("op_fingerprint_long_press_camera_shot", SettingsHelper.getFingerprintGestureLongPressCameraState(context));
            // For each of the five gesture letters, the app name is logged and then stored through
            // putAppName. All five are handled the same way.
            String O = SettingsHelper.getDrawOStartAppName(context);
            LogUtils.i(TAG, "drawOAppName : " + O);
            putAppName(jSONObject, "oem_acc_blackscreen_gesture_o", O);

            String V = SettingsHelper.getDrawVStartAppName(context);
            LogUtils.i(TAG, "drawVAppName : " + V);
            putAppName(jSONObject, "oem_acc_blackscreen_gesture_v", V);

            String S = SettingsHelper.getDrawSStartAppName(context);
            LogUtils.i(TAG, "drawSAppName : " + S);
            putAppName(jSONObject, "oem_acc_blackscreen_gesture_s", S);

            String M = SettingsHelper.getDrawMStartAppName(context);
            LogUtils.i(TAG, "drawMAppName : " + M);
            putAppName(jSONObject, "oem_acc_blackscreen_gesture_m", M);

            String W = SettingsHelper.getDrawWStartAppName(context);
            LogUtils.i(TAG, "drawWAppName : " + W);
            putAppName(jSONObject, "oem_acc_blackscreen_gesture_w", W);
        } catch (JSONException e) {
            LogUtils.w(TAG, "readSettings, exception: " + e);
        }
        return jSONObject;
    }

    /**
     * Skips null names, so an unset gesture app leaves no key at all rather than a JSON null. A
     * JSONException here is logged and does not stop the names that follow.
     */
    private void putAppName(JSONObject jSONObject, String str, String str2) {
        if (str2 != null) {
            try {
                jSONObject.put(str, str2);
            } catch (JSONException e) {
                LogUtils.w(TAG, "putAppName, exception: " + e);
            }
        }
    }

    /**
     * Reads five sound settings as URI strings and resolves each to a file path. It copies those
     * files into the backup folder and records which setting used which path in an index file. It
     * then reports the single unit of progress through the bundle passed in.
     */
    private void backupRingsConfig(String path, Bundle bundle) {
        String ringtone = Settings.System.getString(mCtx.getContentResolver(), "ringtone");
        String ringtone2 = Settings.System.getString(mCtx.getContentResolver(), "ringtone_2");
        String alarmsound = Settings.System.getString(mCtx.getContentResolver(), "alarm_alert");
        String mmsSound = Settings.System.getString(mCtx.getContentResolver(), "mms_notification");
        String notificationSound = Settings.System.getString(mCtx.getContentResolver(), "notification_sound");

        LogUtils.i(TAG, "ringtone = " + ringtone);
        LogUtils.i(TAG, "ringtone_2 = " + ringtone2);
        LogUtils.i(TAG, "alarm_alert = " + alarmsound);
        LogUtils.i(TAG, "mms_notification = " + mmsSound);
        LogUtils.i(TAG, "notification_sound = " + notificationSound);
        // Empty or null settings become a null Uri before the lookup. Whatever getRealPathFromUri
        // returns for those, only non-empty paths are used below.
        String ringtoneRealPath = MediaUtils.getRealPathFromUri(mCtx, TextUtils.isEmpty(ringtone) ? null : Uri.parse(ringtone));
        String ringtone2RealPath = MediaUtils.getRealPathFromUri(mCtx, TextUtils.isEmpty(ringtone2) ? null : Uri.parse(ringtone2));
        String alarmsoundRealPath = MediaUtils.getRealPathFromUri(mCtx, TextUtils.isEmpty(alarmsound) ? null : Uri.parse(alarmsound));
        String mmsSoundRealPath = MediaUtils.getRealPathFromUri(mCtx, TextUtils.isEmpty(mmsSound) ? null : Uri.parse(mmsSound));
        String notificationSoundRealPath = MediaUtils.getRealPathFromUri(mCtx, TextUtils.isEmpty(notificationSound) ? null : Uri.parse(notificationSound));

        try {
            // All five copies share one try block, so the first IOException skips every copy after
            // it. The index below is still written with every resolved path, whether or not that
            // file was copied.
            if (!TextUtils.isEmpty(ringtoneRealPath)) {
                // copyFileToDirectory keeps the source file name. Two sounds with the same file
                // name from different folders therefore share one copy in the backup folder.
                FileUtils.copyFileToDirectory(new File(ringtoneRealPath), new File(path));
            }
            if (!TextUtils.isEmpty(ringtone2RealPath)) {
                FileUtils.copyFileToDirectory(new File(ringtone2RealPath), new File(path));
            }
            if (!TextUtils.isEmpty(alarmsoundRealPath)) {
                FileUtils.copyFileToDirectory(new File(alarmsoundRealPath), new File(path));
            }
            if (!TextUtils.isEmpty(mmsSoundRealPath)) {
                FileUtils.copyFileToDirectory(new File(mmsSoundRealPath), new File(path));
            }
            if (!TextUtils.isEmpty(notificationSoundRealPath)) {
                FileUtils.copyFileToDirectory(new File(notificationSoundRealPath), new File(path));
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "backupRingsConfig, exception: " + e);
        }
        LogUtils.i(TAG, "ringtone RealPath =" + ringtoneRealPath);
        LogUtils.i(TAG, "ringtone_2 RealPath =" + ringtone2RealPath);
        LogUtils.i(TAG, "alarm_alert RealPath =" + alarmsoundRealPath);
        LogUtils.i(TAG, "mms_notification RealPath =" + mmsSoundRealPath);
        LogUtils.i(TAG, "notification_sound RealPath =" + notificationSoundRealPath);
        // Any earlier index file is deleted and recreated empty. As with the settings file, a
        // createNewFile failure is only logged.
        String str = path + File.separator + "oneplus_rings";
        File file = new File(str);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e2) {
            LogUtils.w(TAG, "backupRingsConfig, createNewFile exception: " + e2);
        }
        PrintStream printStream = null;
        try {
            printStream = new PrintStream(new FileWriteStream(file), false, "utf-8");
            // Written as alternating setting name and file path, each followed by the separator
            StringBuilder sb = new StringBuilder();
            // Names come in a fixed order, and unresolved sounds are left out entirely, so each
            // name stays next to its own path. Example: with only a ringtone at /a.mp3 and an
            // alarm at /b.mp3, the text is ringtone, /a.mp3, alarm_alert, /b.mp3, each followed by
            // the separator. The path recorded is the sound's original location, which restore
            // looks up again, not the copy in the backup folder.
            if (!TextUtils.isEmpty(ringtoneRealPath)) {
                sb.append("ringtone");
                sb.append("##ONEPLUS@@");
                sb.append(ringtoneRealPath);
                sb.append("##ONEPLUS@@");
            }
            if (!TextUtils.isEmpty(ringtone2RealPath)) {
                sb.append("ringtone_2");
                sb.append("##ONEPLUS@@");
                sb.append(ringtone2RealPath);
                sb.append("##ONEPLUS@@");
            }
            if (!TextUtils.isEmpty(alarmsoundRealPath)) {
                sb.append("alarm_alert");
                sb.append("##ONEPLUS@@");
                sb.append(alarmsoundRealPath);
                sb.append("##ONEPLUS@@");
            }
            if (!TextUtils.isEmpty(mmsSoundRealPath)) {
                sb.append("mms_notification");
                sb.append("##ONEPLUS@@");
                sb.append(mmsSoundRealPath);
                sb.append("##ONEPLUS@@");
            }
            if (!TextUtils.isEmpty(notificationSoundRealPath)) {
                sb.append("notification_sound");
                sb.append("##ONEPLUS@@");
                sb.append(notificationSoundRealPath);
                sb.append("##ONEPLUS@@");
            }
            // If no sound resolved, an empty line is written. Restore reads that back as an empty
            // string and skips restoring sounds.
            printStream.println(sb.toString());
        } catch (Exception e3) {
            LogUtils.w(TAG, "backupRingsConfig, PrintStream exception: " + e3);
        } finally {
            StreamUtils.closeQuietly(printStream);
        }
        // These counts go into the bundle from onBackup and are sent to the handler. This is the
        // only progress update the backup sends.
        ProgressHelper.putMaxCount(bundle, 1);
        ProgressHelper.putCompletedCount(bundle, 1);
        getBRPluginHandler().updateProgress(bundle);
    }

    @Override
    public void onCancel(Bundle bundle) {
        LogUtils.i(TAG, "onCancel bundle = " + bundle);
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        LogUtils.i(TAG, "onDestroy bundle = " + bundle);

        Bundle bundle1 = new Bundle();
        // Only mIsCancel affects the result code; the counts are always one of one.
        ProgressHelper.putBRResult(bundle1, this.mIsCancel ? 3 : 1);
        ProgressHelper.putMaxCount(bundle1, 1);
        ProgressHelper.putCompletedCount(bundle1, 1);
        return bundle1;
    }
}
