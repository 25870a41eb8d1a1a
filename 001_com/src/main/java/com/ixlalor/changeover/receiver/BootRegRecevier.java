/*
 * When either of the two boot registration broadcast actions arrives and RegistrationChecker
 * reports the device as unregistered, this receiver posts a reminder notification two seconds
 * later. Tapping the notification opens the select-previous-device activity with isDirectlyExit
 * set.
 */
package com.ixlalor.changeover.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import backup.core.clone.RegistrationChecker;

import com.ixlalor.backuprestore.R;

/**
 * Shows a registration reminder notification on the boot registration broadcasts.
 */
public class BootRegRecevier extends BroadcastReceiver {
    private static final String TAG = "BootRegRecevier";
    /**
     * The no-argument Handler is tied to the looper of the thread that builds the receiver, so the
     * delayed Runnable runs there after onReceive has returned.
     */
    public Handler handler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive:" + action);

        if ("android.intent.action.ACTIVATE_STATISTICS".equals(action) ||
                "com.oneplusos.bootreg".equals(action)) {
            // Registered devices get no reminder.
            if (RegistrationChecker.isRegistered(context)) {
                return;
            }
            // Post the reminder notification after a short delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification.Builder builder = new Notification.Builder(context);
                    builder.setContentTitle(context.getString(R.string.boot_reg_notification_title));
                    builder.setContentText(context.getString(R.string.boot_reg_notification_text));
                    builder.setSmallIcon(R.drawable.oneplus_br_app_icon);
                    builder.setDefaults(Notification.DEFAULT_SOUND);
                    builder.setTicker(context.getString(R.string.boot_reg_notification_title));
                    builder.setAutoCancel(true);
                    builder.setShowWhen(false);
                    // Explicit component, so the tap always opens that activity in this app.
                    Intent intent = new Intent("com.oneplusos.intent.action.phone_clone.start_new_phone");
                    intent.setComponent(new ComponentName("com.ixlalor.backuprestore", "com.ixlalor.changeover.OPChangeOverSelectPreviousDevice"));
                    intent.putExtra("isDirectlyExit", true);
                    // With request code 0 and FLAG_UPDATE_CURRENT, a later broadcast updates the
                    // extras of the same PendingIntent instead of creating a new one.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context,
                            0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent);
                    Notification notification = builder.build();
                    // Fixed id 1, so repeated broadcasts replace the notification rather than
                    // stacking; auto-cancel dismisses it on tap.
                    notificationManager.notify(1, notification);
                }
            }, 2000L);
        }
    }
}
