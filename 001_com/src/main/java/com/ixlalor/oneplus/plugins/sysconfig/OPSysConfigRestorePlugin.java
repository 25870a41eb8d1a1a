/*
 * Restores by reading two text files from the directory in the "path" entry and passing each
 * file's whole content to SettingsHelper. The ring index goes first, then the settings JSON, and
 * after that one of one item is reported done. Preview and prepare return the same single-item
 * count, and destroy reports the result code together with the completed count. The pause,
 * continue and cancel callbacks only log.
 */
package com.ixlalor.oneplus.plugins.sysconfig;

import android.content.Context;
import android.os.Bundle;

import app.media.SettingsHelper;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads back "oneplus_rings" and "oneplus_settings" from the backup path and hands their text to
 * SettingsHelper.
 */
public class OPSysConfigRestorePlugin extends RestorePlugin {
    public static final String TAG = "OPSysConfigRestorePlugin";
    public Context mCtx;
    /**
     * onDestroy reports result 3 when this is true and 1 otherwise.
     */
    public boolean isCancel;

    public static final String SUPPORTED_RECOVERY_PATH_Q_ONWARDS = "/product/media/audio/";
    public static final String RARE_SUPPORTED_RECOVERY_PATH_Q_ONWARDS = "/system/product/media/audio/";
    public static final String ABANDONED_RECOVERY_PATH_Q_ONWARDS = "/system/media/audio/";

    public static final String RINGTONE_2 = "ringtone_2";

    /**
     * Bit-style values, one for each kind of sound; getTypeFromConfig maps the setting keys onto
     * them.
     */
    public static final int TYPE_RINGTONE = 1;
    public static final int TYPE_NOTIFICATION = 2;
    public static final int TYPE_ALARM = 4;
    public static final int TYPE_SMS = 8;

    /**
     * Both ringtone keys map to TYPE_RINGTONE. Any other string, null included, gives 0, because
     * equals is called on the literals.
     */
    private int getTypeFromConfig(String conig) {
        int result = 0;
        if ("ringtone".equals(conig)
                || RINGTONE_2.equals(conig)) {
            result = TYPE_RINGTONE;
        } else if ("notification_sound".equals(conig)) {
            result = TYPE_NOTIFICATION;
        } else if ("alarm_alert".equals(conig)) {
            result = TYPE_ALARM;
        } else if ("mms_notification".equals(conig)) {
            result = TYPE_SMS;
        }
        return result;
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler) {
        super.onCreate(context, handler);
        Logger.d(TAG, "onCreate");
        mCtx = context;
    }

    @Override
    public Bundle onPreview(Bundle data) {
        Logger.d(TAG, "onPreview bundle = " + data);
        // Delegates to onPrepare, so preview and prepare both announce a maximum count of 1.
        return onPrepare(data);
    }

    @Override
    public Bundle onPrepare(Bundle data) {
        Logger.d(TAG, "onPrepare bundle = " + data);
        Bundle bundle = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, 1);
        return bundle;
    }

    @Override
    public void onRestore(Bundle data) {
        Logger.d(TAG, "onRestore bundle = " + data);
        String backupFilePath = data.getString("path");
        Logger.d(TAG, "onPrepare backupFilePath = " + backupFilePath);

        // Rings are handed over before settings, and progress is reported even when either file is
        // missing.
        restoreRings(backupFilePath);
        restoreSettings(backupFilePath);
        updateProgress();
    }

    @Override
    public Bundle onDestroy(Bundle data) {
        Logger.d(TAG, "onDestroy bundle = " + data);

        Bundle bundle = new Bundle();
        int result = 1;
        if (isCancel) {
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
     * 读取文件转化成String
     */
    private String readFileContentAsString(File files) {
        // Lines are joined with "\r\n" and no terminator is kept at the end, so a one-line file
        // written by the backup comes back as that line alone. An empty file gives "", and on
        // IOException the text read so far is returned.
        StringBuffer sb = new StringBuffer("");
        try {
            FileInputStream fis = new FileInputStream(files);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);

            String str = null;
            int index = 0;
            while ((str = br.readLine()) != null) {
                if (index != 0) {
                    sb.append("\r\n" + str);
                } else {
                    sb.append(str);
                }
                index++;
            }
            br.close();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private void restoreSettings(String backupFilePath) {
        // A missing file is only logged, and SettingsHelper is not called in that case.
        File file = new File(backupFilePath + File.separator + "oneplus_settings");
        if (file.exists()) {
            Logger.info(TAG, "settingFiles exists");
            String settingsString = readFileContentAsString(file);
            SettingsHelper.setPendingSettings(settingsString);
            Logger.d(TAG, "settingFiles content =" + settingsString);
        } else {
            Logger.w(TAG, "settingFiles NOT exists");
        }
    }

    private void restoreRings(String backupFilePath) {
        // The whole index line, separators included, goes to saveRingtones without being parsed
        // here.
        File ringsFiles = new File(backupFilePath + File.separator + "oneplus_rings");
        if (ringsFiles.exists()) {
            Logger.w(TAG, "ringsFile exists");
            String ringsFileString = readFileContentAsString(ringsFiles);
            Logger.d(TAG, "ringsFile content =" + ringsFileString);
            SettingsHelper.saveRingtones(ringsFileString);
        } else {
            Logger.w(TAG, "ringsFile NOT exists");
        }
    }

    /**
     * Sends one of one item completed to the host through the plugin handler.
     */
    private void updateProgress() {
        Bundle bundle = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, 1);
        BRListener.ProgressConstants.Helper.putCompletedCount(bundle, 1);
        getBRPluginHandler().updateProgress(bundle);
    }


}
