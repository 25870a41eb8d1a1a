/*
 * Restores what the matching backup writes. onRestore takes the backup folder from the bundle's
 * "path" entry and restores the sound settings from the index file. It then hands the settings
 * file's JSON text to SettingsHelper as pending settings and reports one of one as progress. The
 * index is split on its separator into setting names and file paths. Each path is looked up again
 * as an audio item, and its URI is written to the named system setting, falling back to the global
 * table if the system write throws. The message sound is written after all the others.
 */
package com.ixlalor.plugins.sysconfig;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin;
import com.ixlalor.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backuprestore.common.utils.LogUtils;
import com.oplus.backuprestore.common.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.media.MediaUtils;
import app.media.SettingsHelper;

public class OPSysConfigRestorePlugin extends RestorePlugin
{
    public static final String TAG = "OPSysConfigRestorePlugin";
    /**
     * Decides which result code onDestroy reports.
     */
    private boolean isCancel;
    private Context mCtx;
    public static final String RINGTONE_2 = "ringtone_2";
    /**
     * Codes returned by getTypeFromConfig. restoreRings only compares the code with zero.
     */
    public static final int TYPE_ALARM = 4;
    public static final int TYPE_NOTIFICATION = 2;
    public static final int TYPE_RINGTONE = 1;
    public static final int TYPE_SMS = 8;

    @Override
    public Bundle onPrepare(Bundle bundle) {
        LogUtils.i(TAG, "onPrepare bundle = " + bundle);
        Bundle bundle1 = new Bundle();
        ProgressHelper.putMaxCount(bundle1, 1);
        return bundle1;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        LogUtils.i(TAG, "onPreview bundle = " + bundle);
        // Preview reports the same single unit of work as prepare.
        return onPrepare(bundle);
    }

    @Override
    public void onContinue(Bundle bundle) {
        LogUtils.i(TAG, "onContinue bundle = " + bundle);
    }

    @Override
    public void onPause(Bundle bundle) {
        LogUtils.i(TAG, "onPause bundle = " + bundle);
    }

    @Override
    public void onRestore(Bundle bundle) {
        LogUtils.i(TAG, "onRestore bundle = " + bundle);
        // A missing "path" entry gives null. String concatenation then turns it into the text
        // "null" at the start of both file paths built below.
        String string = bundle.getString("path");
        LogUtils.i(TAG, "onPrepare backupFilePath = " + string);
        // Sounds are restored before settings. Progress is reported once both have run, whether or
        // not either file existed.
        restoreRings(string);
        restoreSettings(string);
        updateProgress();
    }

    private void restoreSettings(String str) {
        // The settings file is read whole and passed on as text without being parsed here. An
        // unreadable file gives an empty string, which is still passed on.
        File file = new File(str + java.io.File.separator + "oneplus_settings");
        if (file.exists()) {
            LogUtils.d(TAG, "settingFiles exists");
            String readFileContentAsString = readFileContentAsString(file);
            SettingsHelper.setPendingSettings(readFileContentAsString);
            LogUtils.i(TAG, "settingFiles content =" + readFileContentAsString);
            return;
        }
        LogUtils.v(TAG, "settingFiles NOT exists");
    }

    /**
     * Same one-of-one counts that onPrepare announced, sent once per restore.
     */
    private void updateProgress() {
        Bundle bundle = new Bundle();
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
        ProgressHelper.putBRResult(bundle1, this.isCancel ? 3 : 1);
        ProgressHelper.putMaxCount(bundle1, 1);
        ProgressHelper.putCompletedCount(bundle1, 1);
        return bundle1;
    }

    @Override
    public void onCreate(Context ctx, BRPluginHandler brPluginHandler, BREngineConfig brEngineConfig) {
        super.onCreate(ctx, brPluginHandler, brEngineConfig);
        LogUtils.i(TAG, "onCreate");
        this.mCtx = ctx;
    }

    private void restoreRings(String str) {
        File file = new File(str + java.io.File.separator + "oneplus_rings");
        if (file.exists()) {
            LogUtils.v(TAG, "ringsFile exists");
            String readFileContentAsString = readFileContentAsString(file);
            LogUtils.i(TAG, "ringsFile content =" + readFileContentAsString);
            if (!TextUtils.isEmpty(readFileContentAsString)) {
                // String.split drops trailing empty strings, so the separator after the last path
                // leaves no empty entry. Example: ringtone, /a.mp3, alarm_alert, /b.mp3, each
                // followed by the separator, splits into four items. That gives the names ringtone
                // and alarm_alert and the paths /a.mp3 and /b.mp3.
                String[] split = readFileContentAsString.split("##ONEPLUS@@");
                // Even entries are setting names, odd entries are the matching file paths
                ArrayList types = new ArrayList();
                ArrayList paths = new ArrayList();
                for (int i = 0; i < split.length; i++) {
                    if (i % 2 == 0) {
                        types.add(split[i]);
                    } else {
                        paths.add(split[i]);
                    }
                }
                // Held back so the message sound is written only after every other entry. If
                // several mms_notification entries resolve, the last one wins.
                Uri mmsUri = null;
                // Iteration stops at the shorter of types and paths; a dangling name with no path
                // is not restored.
                for (int i = 0; i < types.size() && i < paths.size(); i++) {
                    // The path recorded at backup time is looked up as an audio item. Entries
                    // whose lookup returns null are skipped without touching any setting.
                    Uri queryUriforAudio = MediaUtils.findAudioUri(mCtx, new File((String) paths.get(i)));
                    LogUtils.i(TAG, "queryUriforAudio =" + (queryUriforAudio == null ? "" : queryUriforAudio.toString()));
                    if (queryUriforAudio != null) {
                        String str2 = (String) types.get(i);
                        // Any name other than the five known ones gets code 0 and is skipped
                        // before anything is written.
                        if (getTypeFromConfig(str2) == 0) {
                            LogUtils.w(TAG, "restoreRings, unknown setting name: " + str2);
                            continue;
                        }
                        LogUtils.i(TAG, "putString =" + queryUriforAudio.toString() + " name:" + str2);
                        // alarm_alert passes the name check, but no setting is written for it
                        // here. Every other known name except the message sound is written
                        // straight away.
                        if (str2.equals("mms_notification")) {
                            mmsUri = queryUriforAudio;
                        } else if (!str2.equals("alarm_alert")) {
                            try {
                                // If the system-table write throws, the value goes to the global
                                // table under the same name. An exception from that fallback is
                                // not caught, so it leaves onRestore before settings are restored
                                // or progress is sent.
                                Settings.System.putString(mCtx.getContentResolver(), str2, queryUriforAudio.toString());
                            } catch (Exception e) {
                                LogUtils.w(TAG, "restoreRings1, exception: " + e);
                                Settings.Global.putString(mCtx.getContentResolver(), str2, queryUriforAudio.toString());
                            }
                        }
                    }
                }

                if (mmsUri != null) {
                    LogUtils.d(TAG, "restore mms_notification " + mmsUri.toString());
                    try {
                        Settings.System.putString(mCtx.getContentResolver(), "mms_notification", mmsUri.toString());
                    } catch (Exception e2) {
                        LogUtils.w(TAG, "restoreRings2, exception: " + e2);
                        Settings.Global.putString(mCtx.getContentResolver(), "mms_notification", mmsUri.toString());
                    }
                }
            }
            return;
        }
        LogUtils.v(TAG, "ringsFile NOT exists");
    }

    /**
     * Maps a setting name to a TYPE code. Both ringtone names map to TYPE_RINGTONE, and any other
     * name, including null, maps to 0.
     */
    private int getTypeFromConfig(String str) {
        if ("ringtone".equals(str) || RINGTONE_2.equals(str)) {
            return 1;
        }
        if ("notification_sound".equals(str)) {
            return 2;
        }
        if ("alarm_alert".equals(str)) {
            return 4;
        }
        if ("mms_notification".equals(str)) {
            return 8;
        }
        return 0;
    }

    /**
     * Reads the file as UTF-8 and joins its lines with \r\n, so the final line's terminator is
     * dropped. The backup's single line therefore comes back without its newline. An IOException,
     * including a missing file, is logged, and whatever was read so far is returned, so the result
     * is never null.
     */
    private String readFileContentAsString(File file) {
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        StringBuffer stringBuffer = new StringBuffer("");
        try {
            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);
            // Set after the first line so that the separator goes only between lines.
            boolean appendedLine = false;
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                if (appendedLine) {
                    stringBuffer.append("\r\n" + readLine);
                } else {
                    stringBuffer.append(readLine);
                    appendedLine = true;
                }
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "readFileContentAsString, exception: " + e);
        } finally {
            StreamUtils.closeQuietly(bufferedReader, inputStreamReader, fileInputStream);
        }
        return stringBuffer.toString();
    }
}
