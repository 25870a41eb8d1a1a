/*
 * Final screen shown after a backup/export or a restore/import finishes. onCreate reads the launch
 * extras and config flags first, and updateSuccessView then uses those flags to choose the texts
 * and which buttons are visible. When the icon animation ends, the restore case writes a
 * timestamp, sends the pending system settings as key##value pairs joined by @@ in a
 * permission-restricted broadcast, and writes stored ringtone files back into Settings as media
 * URIs. The close, back and Done actions all cancel this app's notifications before moving on.
 * Outside the setup wizard they return to the change-over main screen; inside it they move on to
 * the next wizard step.
 */
package com.ixlalor.changeover;

import android.animation.Animator;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import backup.foundation.base.utils.PrefUtils;
import lib.core.backup.config.FeatureConfig;
import base.common.support.feedback.FeedbackManager;
import lib.core.backup.restore.settings.MediaFileUtils;
import app.media.SettingsHelper;
import lib.core.backup.util.CompletionNotifier;
import com.oplus.backuprestore.common.utils.Logger;

import com.airbnb.lottie.LottieAnimationView;
import com.ixlalor.backuprestore.R;
import com.ixlalor.lib.widget.button.OPButton;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class OPChangeOverSuccessActivity extends BaseActivity {

    public OPButton doneButton;
    public TextView successTitle;
    public TextView successSummary;
    public RelativeLayout feedbackButton;
    public RelativeLayout rateButton;
    /**
     * Set from CheckUtils in readLaunchExtras; it switches both the Done button and back
     * navigation to the setup-wizard exit path.
     */
    public boolean fromSetupWizard;
    public boolean isChangeOver;
    public TextView rateSummary;
    public boolean isBackup;
    public LinearLayout rateButtonContainer;
    /**
     * Only ever true for a change-over, and when true the screen shows just the Done button.
     */
    public boolean rateHidden;
    public boolean needSyncBrApk;

    /**
     * Posts the delayed completion notice; onDestroy removes all of its callbacks, so the notice
     * cannot run after the screen is destroyed.
     */
    public Handler handler = new Handler();
    public LottieAnimationView iconAnimation;

    public final void findViews() {
        doneButton = ((OPButton) findViewById(R.id.btn_done));
        successTitle = ((TextView) findViewById(R.id.success_title));
        successSummary = ((TextView) findViewById(R.id.success_summary));
        feedbackButton = ((RelativeLayout) findViewById(R.id.feedback_btn));
        rateButton = ((RelativeLayout) findViewById(R.id.rate_btn));
        rateSummary = ((TextView) findViewById(R.id.rate_summary));
        RelativeLayout statusContainer = ((RelativeLayout) findViewById(R.id.status_container));
        RelativeLayout statusContent = ((RelativeLayout) findViewById(R.id.status_content));
        rateButtonContainer = (LinearLayout) findViewById(R.id.rate_btn_container);
        LinearLayout bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);
        iconAnimation = (LottieAnimationView) findViewById(android.support.coreui.R.id.icon);

        // Lets the rate summary scroll inside its own bounds when the text is longer than the
        // view.
        rateSummary.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oneplus_change_over_success_activity_layout);
        findViews();
        // Must come before updateSuccessView, which reads every flag set here.
        readLaunchExtras();
        updateSuccessView();
        bindClickListeners();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the feedback singleton used by the feedback button, then drops the pending
        // delayed notice.
        FeedbackManager.getInstance().release();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routes the close icon through onBackPressed, so it takes the same
            // notification-cancel and navigation path as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then the follow-up screen is started or the wizard is
        // exited.
        super.onBackPressed();
        if (!fromSetupWizard) {
            cancelNotifications();
            openChangeOverMain();
        } else {
            exitFromSetupWizard();
        }
    }

    public final void updateSuccessView() {
        getActionBar().setHomeAsUpIndicator(R.drawable.oneplus_ic_close);

        // Two flags choose among four titles. For example, isBackup true and isChangeOver false
        // gives op_backup_done with the op_mobile_backup_done_tips summary.
        if (isBackup)
            successTitle.setText(isChangeOver ? R.string.op_notify_export_success : R.string.op_backup_done);
        else
            successTitle.setText(isChangeOver ? R.string.op_notify_import_success : R.string.op_restore_done);

        if (isBackup) {
            successSummary.setText(isChangeOver ? R.string.change_over_success_summary : R.string.op_mobile_backup_done_tips);
        } else {
            successSummary.setText(isChangeOver ? R.string.change_over_success_summary : R.string.op_mobile_restore_done_tips);
        }
        // When rateHidden is true only the Done button is shown; otherwise the Done button is
        // hidden and the rate and feedback entries stay visible.
        if (rateHidden) {
            showDoneOnly();
            doneButton.setVisibility(View.VISIBLE);
        } else {
            doneButton.setVisibility(View.GONE);
        }
        //如果当前环境是在于setWizard中完成的话
        if (fromSetupWizard) {
            // In the wizard only the label and layout change: the button reads "next step", wraps
            // its content and sits at the end. Its visibility still comes from rateHidden and the
            // sync case.
            doneButton.setText(getString(R.string.op_next_step));
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) doneButton.getLayoutParams();
            lParams.gravity = Gravity.END;
            lParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            doneButton.setLayoutParams(lParams);
            successSummary.setVisibility(View.GONE);
        }
        // showSyncSummary changes the summary text but not its visibility, so a summary hidden by
        // the wizard branch stays hidden.
        if (isBackup && needSyncBrApk) {
            showSyncSummary();
        }

        // All restore side effects run only from onAnimationEnd; onAnimationCancel and
        // onAnimationRepeat do nothing.
        iconAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isChangeOver) {
                    // Only a change-over posts the completion notice, 500 ms after the animation
                    // ends, through the handler that onDestroy clears.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CompletionNotifier.notifyCompleted(OPChangeOverSuccessActivity.this);
                        }
                    }, 500);
                }

                //判断一下在调整正常时间的时候是否合理
                if (CheckUtils.isTimeIntervalIllegal(OPChangeOverSuccessActivity.this, isChangeOver)) {
                    // When CheckUtils reports an illegal interval, the settings and ringtone
                    // restore is skipped, but the completion notice above has already been posted.
                    return;
                }

                if (!isBackup) {
                    // Only a restore gets here; the timestamp is written before the pending
                    // settings and ringtones are applied.
                    PrefUtils.putLong(OPChangeOverSuccessActivity.this, "last_restore_settings_time", System.currentTimeMillis());
                    //在完成恢复后，恢复settings中的数据
                    restoreSettingsFromJson(OPChangeOverSuccessActivity.this, SettingsHelper.getPendingSettings());
                    restoreRingtones(OPChangeOverSuccessActivity.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Maps a gesture setting key to the app name SettingsHelper gives for that gesture.
     * Returns null for any other key or if the lookup throws.
     */
    public static String getBlackScreenGestureIcon(Context context, String pkg) {
        try {
            // A null key makes the String switch throw NullPointerException, which the catch turns
            // into a null result, as it does for unlisted keys.
            switch (pkg) {
                case "oem_acc_blackscreen_gesture_o":
                    return SettingsHelper.getDrawOStartAppName(context);
                case "oem_acc_blackscreen_gesture_v":
                    return SettingsHelper.getDrawVStartAppName(context);
                case "oem_acc_blackscreen_gesture_m":
                    return SettingsHelper.getDrawMStartAppName(context);
                case "oem_acc_blackscreen_gesture_s":
                    return SettingsHelper.getDrawSStartAppName(context);
                case "oem_acc_blackscreen_gesture_w":
                    return SettingsHelper.getDrawWStartAppName(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void bindClickListeners() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the wizard the font-set step is launched before the wizard exits; both paths
                // cancel notifications first.
                if (fromSetupWizard) {

                    cancelNotifications();
                    openProvisionFontSet();
                    exitFromSetupWizard();
                } else {
                    cancelNotifications();
                    openChangeOverMain();
                }
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feedback and rate buttons also cancel notifications before leaving the
                // screen.
                cancelNotifications();
                FeedbackManager.getInstance().open(OPChangeOverSuccessActivity.this);
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelNotifications();
                navigateToPlayStore();
            }
        });
    }

    public final void cancelNotifications() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 26 every notification of this app is cancelled; from API 26 on, the
        // "OnePlusBR" channel is deleted instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mNotificationManager.cancelAll();
        } else {
            mNotificationManager.deleteNotificationChannel("OnePlusBR");
        }
    }

    public final void navigateToPlayStore() {
        final String playStoreUrl = "market://details?id=" + getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
        // The flags open the store as its own document task and keep it out of this task's
        // history.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.setPackage("com.android.vending");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                // Used only when no activity handles the market URI; it is a web URL with no
                // package restriction, and its own failure is only logged.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void openProvisionFontSet() {
        Intent intent = new Intent();
        // Resolved by action alone with CLEAR_TOP and NEW_TASK, so the target comes from whatever
        // handles this action on the device.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.ixlalor.intent.ACTION_PROVISION_FONT_SET");
        startActivity(intent);
    }

    public final void openChangeOverMain() {
        Intent intent = new Intent();
        intent.setClass(this, OPChangeOverMainActivity.class);
        // CLEAR_TOP brings an existing main screen in this task to the front and removes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Same as showDoneOnly, but also swaps the summary for the sync-to-new-phone text.
     */
    public final void showSyncSummary() {
        doneButton.setVisibility(View.VISIBLE);
        rateSummary.setVisibility(View.GONE);
        rateButtonContainer.setVisibility(View.GONE);
        successSummary.setText(getString(R.string.op_sync_br_to_new_phone_success_summary_text));
    }

    public final void showDoneOnly() {
        doneButton.setVisibility(View.VISIBLE);
        rateSummary.setVisibility(View.GONE);
        rateButtonContainer.setVisibility(View.GONE);
    }

    public final void readLaunchExtras() {
        // Defaults apply when extras are missing: a launch with no extras counts as a change-over
        // restore.
        isChangeOver = getIntent().getBooleanExtra("isChangeOver", true);
        isBackup = getIntent().getBooleanExtra("isBackup", false);
        needSyncBrApk = CheckUtils.isNeedToSyncBrApkToNewPhone(this);
        // Example: isChangeOver true, hideRateEntry false, and both entry flags false gives true.
        // With isChangeOver false, the result is false whatever the config says.
        rateHidden = (isChangeOver) && (FeatureConfig.hideRateEntry || (!FeatureConfig.rateEntryEnabled && !FeatureConfig.feedbackEntryEnabled));
        fromSetupWizard = CheckUtils.getIsChangeOverFromSetupWizard(this);
    }

    /**
     * The extra keys match what readLaunchExtras reads; the caller's context starts the activity.
     */
    public static void startSuccessActivity(Context context, boolean isBackup, boolean isChangeOver) {
        Intent successIntent = new Intent();
        successIntent.setClass(context, OPChangeOverSuccessActivity.class);
        successIntent.putExtra("isBackup", isBackup);
        successIntent.putExtra("isChangeOver", isChangeOver);
        context.startActivity(successIntent);
    }

    public final void restoreRingtones(Context context) {
        String restoreRingtone = SettingsHelper.getStoredRingtones();
        if (!TextUtils.isEmpty(restoreRingtone)) {
            // The stored string alternates keys and file paths around the separator. For example,
            // "ringtone##ONEPLUS@@/a.mp3##ONEPLUS@@notification_sound##ONEPLUS@@/b.ogg" gives
            // names [ringtone, notification_sound] and paths [/a.mp3, /b.ogg].
            String[] ringtones = restoreRingtone.split("##ONEPLUS@@");
            Logger.dump(ringtones);
            List<String> name = new ArrayList<>();
            List<String> fileName = new ArrayList<>();
            for (int i = 0; i < ringtones.length; i++) {
                if (i % 2 == 0) {
                    name.add(ringtones[i]);
                } else {
                    fileName.add(ringtones[i]);
                }
            }
            Logger.dump(name);
            Logger.dump(fileName);
            Uri mmsUri = null;
            // Loops by paths count, so a trailing key with no path is skipped.
            for (int j = 0; j < fileName.size(); j++) {
                // A path with no matching media entry returns null, and its key is skipped.
                Uri uri = MediaFileUtils.queryAudioUri(context, new File(fileName.get(j)));
                Logger.verbose("OPChangeOverSuccessActivity","queryUriforAudio =" + (uri == null ? "" : uri.toString()));
                if (uri != null) {
                    String key = name.get(j);

                    Logger.verbose("OPChangeOverSuccessActivity","putString =" + (uri == null ? "" : uri.toString()) + " name:" + key);
                    // mms_notification is held back and written after the loop; if it appears more
                    // than once, the last match wins. alarm_alert is never written.
                    if (key.equals("mms_notification")) {
                        mmsUri = uri;
                        continue;
                    } else if (key.equals("alarm_alert")) {
                        continue;
                    }
                    try {
                        // Settings.System is tried first, and Settings.Global is written only if
                        // that throws.
                        Settings.System.putString(context.getContentResolver(), key, uri.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Settings.Global.putString(context.getContentResolver(), key, uri.toString());
                    }
                }
            }

            if (mmsUri != null) {
                Logger.d("OPChangeOverSuccessActivity", "restore mms_notification " + mmsUri.toString());
                try {
                    Settings.System.putString(context.getContentResolver(), "mms_notification", mmsUri.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Settings.Global.putString(context.getContentResolver(), "mms_notification", mmsUri.toString());
                }
            }
        }
        // Stored ringtones are cleared whether or not any entry was applied, including when the
        // string was empty.
        SettingsHelper.saveRingtones("");
    }

    /**
     * 还原系统设置项中的数据
     *
     * @param context 上下文
     * @param json    要还原的setting的json
     */
    public static void restoreSettingsFromJson(Context context, String json) {
        // A null or empty string returns early, so the pending settings are not cleared.
        if (TextUtils.isEmpty(json)) return;
        try {
            // Malformed JSON, or a value getInt cannot convert, throws JSONException. The
            // remaining keys are then skipped, no broadcast is sent, and the pending settings are
            // kept.
            JSONObject jsonMainObj = new JSONObject(json);
            Map<String, String> settingsMap = new HashMap<>();
            if (jsonMainObj.has("status_bar_battery_style")) {
                int value = jsonMainObj.getInt("status_bar_battery_style");
                settingsMap.put("status_bar_battery_style", Integer.toString(value));
            }
            if (jsonMainObj.has("auto_time")) {
                // auto_time, auto_time_zone, time_12_24 and icon_blacklist are applied directly
                // through SettingsHelper. The other keys go into settingsMap for the broadcast.
                SettingsHelper.setAutoTimeSwitch(context, jsonMainObj.getInt("auto_time"));
            }
            if (jsonMainObj.has("auto_time_zone")) {
                SettingsHelper.setAutoTimeZoneSwitch(context, jsonMainObj.getInt("auto_time_zone"));
            }
            if (jsonMainObj.has("time_12_24")) {
                SettingsHelper.set24HourFormat(context, jsonMainObj.getString("time_12_24"));
            }
            if (jsonMainObj.has("oem_font_mode")) {
                int fontValue = jsonMainObj.getInt("oem_font_mode");
                settingsMap.put("oem_font_mode", Integer.toString(fontValue));
            }
            if (jsonMainObj.has("oem_black_mode")) {
                String value = jsonMainObj.getString("oem_black_mode");
                settingsMap.put("oem_black_mode", value);
            }
            if (jsonMainObj.has("op_customization_theme_style")) {
                String value = jsonMainObj.getString("op_customization_theme_style");
                settingsMap.put("op_customization_theme_style", value);
            }
            if (jsonMainObj.has("icon_blacklist")) {
                String value = jsonMainObj.getString("icon_blacklist");
                SettingsHelper.setStatusBarIconBlacklist(context, value);
            }
            if (jsonMainObj.has("status_bar_battery_style")) {
                // The battery style is read a second time here with logging; the map holds one
                // entry per key, so the value is just replaced.
                int value = jsonMainObj.getInt("status_bar_battery_style");
                Logger.d("OPChangeOverSuccessActivity", "value : " + value);
                settingsMap.put("status_bar_battery_style", Integer.toString(value));
            }
            if (jsonMainObj.has("oem_acc_sensor_rotate_silent")) {
                int value = jsonMainObj.getInt("oem_acc_sensor_rotate_silent");
                Logger.d("OPChangeOverSuccessActivity", "rotateSilentValue : " + value);
                settingsMap.put("oem_acc_sensor_rotate_silent", Integer.toString(value));
            }
            if (jsonMainObj.has("oem_acc_sensor_three_finger")) {
                int value = jsonMainObj.getInt("oem_acc_sensor_three_finger");
                Logger.d("OPChangeOverSuccessActivity", "threeSwipeScreenShotValue : " + value);
                settingsMap.put("oem_acc_sensor_three_finger", Integer.toString(value));
            }
            if (jsonMainObj.has("oem_acc_blackscreen_gestrue_enable")) {
                int value = jsonMainObj.getInt("oem_acc_blackscreen_gestrue_enable");
                Logger.d("OPChangeOverSuccessActivity", "blackGestureValue : " + value);
                settingsMap.put("oem_acc_blackscreen_gestrue_enable", Integer.toString(value));
            }
            if (jsonMainObj.has("op_fingerprint_long_press_camera_shot")) {
                int value = jsonMainObj.getInt("op_fingerprint_long_press_camera_shot");
                Logger.d("OPChangeOverSuccessActivity", "longPressCameraValue : " + value);
                settingsMap.put("op_fingerprint_long_press_camera_shot", Integer.toString(value));
            }
            //缺少的手势项会回退到默认应用名
            putAppName(context, jsonMainObj, "oem_acc_blackscreen_gesture_o", settingsMap);
            putAppName(context, jsonMainObj, "oem_acc_blackscreen_gesture_v", settingsMap);
            putAppName(context, jsonMainObj, "oem_acc_blackscreen_gesture_s", settingsMap);
            putAppName(context, jsonMainObj, "oem_acc_blackscreen_gesture_m", settingsMap);
            putAppName(context, jsonMainObj, "oem_acc_blackscreen_gesture_w", settingsMap);
            Intent intent = new Intent("com.ixlalor.backuprestore.remote.restore");
            intent.putExtra("content", buildRestoreContent(settingsMap));
            intent.setPackage("com.ixlalor.backuprestore.remoteservice");
            // Only receivers that hold the named permission in the given package get the packed
            // settings.
            context.sendBroadcast(intent, "oem.backuprestore.remoteservice.RESTORE_SETTINGS");

            // Cleared only after the broadcast is sent without a JSONException earlier in the
            // method.
            SettingsHelper.setPendingSettings("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String buildRestoreContent(Map<String, String> systemSettings) {
        StringBuffer content = new StringBuffer();
        for (Map.Entry<String, String> item : systemSettings.entrySet()) {
            String key = item.getKey();
            String value = item.getValue();
            content.append(key).append("##").append(value).append("@@");
        }
        String retContent = content.toString();
        return TextUtils.isEmpty(retContent) ? "" : retContent.substring(0, retContent.lastIndexOf("@@"));
    }

    public static void putAppName(Context context, JSONObject jsonMainObj, String blackscreenGesture, Map<String, String> appMap) {
        try {
            // JSONObject.get throws JSONException for a missing key, so a missing gesture reaches
            // the catch block.
            if (jsonMainObj.get(blackscreenGesture) != null) {
                String value = jsonMainObj.getString(blackscreenGesture);
                Logger.d("OPChangeOverSuccessActivity", "drawAppName : " + value);
                if (value != null) {
                    appMap.put(blackscreenGesture, value);
                }
            }
        } catch (JSONException e) {
            Logger.d("OPChangeOverSuccessActivity", "DrawAppNameWhenValueIsNull: " + getBlackScreenGestureIcon(context, blackscreenGesture) + ",key: " + blackscreenGesture);
            // The fallback stores the device's current app name for that gesture, and only when
            // the lookup returns non-null; the lookup runs up to three times here.
            if (getBlackScreenGestureIcon(context, blackscreenGesture) != null) {
                appMap.put(blackscreenGesture, Objects.requireNonNull(getBlackScreenGestureIcon(context, blackscreenGesture)));
            }
            e.printStackTrace();
        }
    }
}
