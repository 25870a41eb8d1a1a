package lib.core.backup.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.ixlalor.backuprestore.R;
import com.ixlalor.oneplus.utils.CheckUtils;
import com.oplus.backuprestore.common.utils.Logger;

/**
 * Tells that a change-over finished: records it (so the post-setup reminder is not shown any
 * more) and posts a notification saying the data arrived.
 */
public final class CompletionNotifier {
    private static final String TAG = "CompletionNotifier";
    public static final String CHANNEL_ID = "change_over_completed";
    public static final int NOTIFICATION_ID = 0x434F;

    private CompletionNotifier() {
    }

    public static void notifyCompleted(Context context) {
        // Recorded before posting, so the reminder stays off even if posting fails.
        CheckUtils.setChangeOverFromSetupWizardStatus(context, CheckUtils.CHANGEOVER_FROM_SETUP_WIZARD_STATUS_SUCCESS);
        // getSystemService with a class needs API 23, and NotificationChannel needs API 26.
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        String title = context.getString(R.string.op_notify_import_success);
        // Creating an existing channel again does not make a second one; only its name is updated.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_oneplus_br_notify_icon)
                .setContentTitle(title)
                .setContentText(context.getString(R.string.change_over_success_summary))
                .setAutoCancel(true)
                .build();
        // A fixed ID, so a later completion replaces the earlier notification instead of adding
        // one.
        manager.notify(NOTIFICATION_ID, notification);
        Logger.info(TAG, "change-over completed");
    }
}
