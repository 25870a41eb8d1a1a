/*
 * Foreground service that, on creation, reads the setup wizard's changeover status and either
 * posts a notice pointing to the app or does nothing visible. It always calls startForeground
 * before stopSelf, either with the notice or with a plain ongoing notification. The notice's
 * delete intent goes to ShowNoticeCancelReceiver, which may schedule the alarm that starts this
 * service again. The notice is skipped when the hadShow preference is set, and changeOverStatus
 * and context must be assigned before any builder runs.
 */
package com.ixlalor.backuprestore.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.util.Log;

import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backuprestore.R;
import com.ixlalor.backuprestore.activity.BootActivity;
import com.ixlalor.backuprestore.receiver.ShowNoticeCancelReceiver;
import com.ixlalor.oneplus.utils.CheckUtils;

public class ShowNoticeService extends Service {

    /**
     * Set to this service in onCreate, and every notification builder reads it.
     */
    public Context context;

    //from setup wizard
    public int changeOverStatus;

    /**
     * create the NotificationManager which is used for posting,updating and removing Notification
     *
     * @return a NotificationManager instance
     */
    public final NotificationManager getNotificationManager() {
        // The app name serves as the channel ID, the channel name and the description, so all
        // notifications here share one channel.
        String appName = context.getResources().getString(R.string.app_name);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = new NotificationChannel(appName, appName, NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setDescription(appName);
        notificationManager.createNotificationChannel(mChannel);
        return notificationManager;
    }

    /**
     * Builds an empty notification that exists only to meet the startForeground requirement when
     * no notice should be shown.
     */
    public final Notification buildOngoingNotification() {
        String appName = context.getResources().getString(R.string.app_name);
        NotificationChannel mChannel = new NotificationChannel(appName, appName, NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(mChannel);
        Notification.Builder builder = new Notification.Builder(context, appName);
        builder.setOngoing(true);
        builder.setShowWhen(false);
        builder.setAutoCancel(true);
        builder.setChannelId(appName);
        return builder.build();
    }

    /**
     * Setup wizard did not try to change over.
     * we check whether has already show the MainActivity;
     * if true, we only start foreground and stop;
     * if false, we show the notification directly.
     */
    public final void showFromSetupWizardNoTryNotification() {

        // Reads the same preference file and hadShow key that ShowNoticeBootReceiver checks.
        ApplicationInfo mAppInfo = getApplication().getApplicationInfo();
        String packageName = mAppInfo.packageName;
        SharedPreferences prefs = getSharedPreferences(packageName,
                MODE_PRIVATE);
        boolean hadShow = prefs.getBoolean("hadShow", false);
        if (hadShow) {
            Logger.info("ShowNoticeService", "showFromSetupWizardNoTryNotification has already enter main ui, so return");
            // startForeground is still called before stopping, because a service started with
            // startForegroundService must call it.
            startForeground(1, buildOngoingNotification());
            stopSelf();
            return;
        }

        NotificationManager notificationManager = getNotificationManager();
        Notification notification = buildSetupWizardNotification(false);
        // The drawable resource ID is reused as the notification ID, so repeated posts replace the
        // earlier notice.
        notificationManager.notify(R.drawable.ic_oneplus_br_notify_icon, notification);
        // Passes the same notification to startForeground that was just posted.
        startForeground(1, notification);
        stopSelf();
        Logger.d("ShowNoticeService", "showFromSetupWizardNoTryNotification");
    }

    /**
     * From setup wizard, changing over try failed.
     * we check whether has already show the MainActivity;
     * if true, we only start foreground and stop;
     * if false, we show the notification directly.
     */
    public final void showFromSetupWizardFailedNotification() {

        ApplicationInfo mAppInfo = getApplication().getApplicationInfo();
        String packageName = mAppInfo.packageName;
        SharedPreferences prefs = getSharedPreferences(packageName,
                MODE_PRIVATE);
        boolean hadShow = prefs.getBoolean("hadShow", false);
        if (hadShow) {
            Logger.info("ShowNoticeService", "showFromSetupWizardFailedNotification has already enter main ui, so return");
            startForeground(1, buildOngoingNotification());
            stopSelf();
            return;
        }

        NotificationManager notificationManager = getNotificationManager();
        // Passing true selects the undone title and content strings instead of the skip strings.
        Notification notification = buildSetupWizardNotification(true);
        notificationManager.notify(R.drawable.ic_oneplus_br_notify_icon, notification);
        startForeground(1, notification);
        stopSelf();
        Logger.d("ShowNoticeService", "showFromSetupWizardFailedNotification");
    }

    public final Notification buildSetupWizardNotification(boolean isChangeOverFailed) {

        Intent notificationIntent = new Intent();
        notificationIntent.setClass(context, BootActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT reuses the same PendingIntent for request code 0 and refreshes its
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent cancelIntent = new Intent(this, ShowNoticeCancelReceiver.class);
        cancelIntent.setAction("com.ixlalor.backuprestore.notification.cancelled");
        // Carries the status read in showNotification, which runs before this builder.
        cancelIntent.putExtra("notification_type", changeOverStatus);
        // FLAG_ONE_SHOT lets the dismissal broadcast fire only once, so each posted notice counts
        // as one cancel.
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, 0,
                cancelIntent, PendingIntent.FLAG_ONE_SHOT);

        String appName = context.getResources().getString(R.string.app_name);
        Notification.Builder mBuilder = new Notification.Builder(context, appName)
                .setColor(getResources().getColor(R.color.op_actionbar_bg_color))
                .setSmallIcon(R.drawable.ic_oneplus_br_notify_icon)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(cancelPendingIntent)
                .setContentTitle(context.getResources().getString(
                        isChangeOverFailed ? R.string.op_br_setup_wizard_undone_notify_title : R.string.op_br_setup_wizard_skip_notify_title))
                .setContentText(context.getResources().getString(
                        isChangeOverFailed ? R.string.op_br_setup_wizard_undone_notify_content : R.string.op_br_setup_wizard_skip_notify_content));

        mBuilder.setChannelId(appName);
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(mBuilder);
        bigTextStyle.bigText(context.getResources().getString(isChangeOverFailed ?
                R.string.op_br_setup_wizard_undone_notify_content : R.string.op_br_setup_wizard_skip_notify_content));

        // Building through BigTextStyle expands the notice to the full content text, and
        // auto-cancel removes it once tapped.
        Notification notification = bigTextStyle.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    // check the change over status from setup wizard:
    // 1 (success): stop service directly.
    // -1 (exception): show the failed notification unless hadShow is set.
    // 0 (no try): show the no-try notification unless hadShow is set.
    public final void showNotification() {

        // Assigned to the field first, because buildSetupWizardNotification puts this value into
        // the cancel intent.
        changeOverStatus = CheckUtils.getChangeOverFromSetupWizardStatus(this);
        Logger.info("ShowNoticeService", "showNotification changeOverFromSetupWizardStatus = " + changeOverStatus);
        // Success needs no notice, so only the ongoing placeholder is used to satisfy
        // startForeground.
        if (changeOverStatus == 1) {
            startForeground(1, buildOngoingNotification());
            stopSelf();
        } else if (changeOverStatus == -1) {
            showFromSetupWizardFailedNotification();
        } else if (changeOverStatus == 0){
            showFromSetupWizardNoTryNotification();
        }
    }

    @Override
    public void onCreate() {
        Log.i("ShowNoticeService", "onCreate");
        super.onCreate();
        // Must run before showNotification, because the builders read the context field.
        context = this;
        showNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service, so binding is not supported.
        return null;
    }
}
