/*
 * show creates the low-importance "permission" channel, which is harmless to repeat because
 * creating an existing channel only updates it. It then builds an intent for this package's app
 * details settings page and posts the notification under NOTIFICATION_ID, and cancel removes it by
 * that same id. Because the id is fixed, showing again replaces the earlier notification instead
 * of adding a second one.
 */
package base.common.support.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ixlalor.backuprestore.R;

/**
 * Notification kept while permissions the transfer needs are missing; tapping it opens the
 * app's settings page.
 */
public final class PermissionNotification {
    public static final int NOTIFICATION_ID = 0x5045;
    public static final String CHANNEL_ID = "permission";

    private PermissionNotification() {
    }

    public static void show(Context context) {
        // NotificationChannel and Notification.Builder(context, channelId) exist only from Android
        // 8.0.
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        String title = context.getString(R.string.op_permission_settings_dlg_title);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
                NotificationManager.IMPORTANCE_LOW));
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // The settings page is started from a notification, outside any activity, which needs a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification id doubles as the request code. FLAG_UPDATE_CURRENT refreshes a
        // matching pending intent, and Android 12 and later require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_oneplus_br_notify_icon)
                .setContentTitle(title)
                .setContentText(context.getString(R.string.op_permission_settings_dlg_msg))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    public static void cancel(Context context) {
        context.getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
    }
}
