/*
 * Counts each dismissal of the setup-wizard notice and, below the limit, schedules an alarm eight
 * hours later. The alarm is delivered to ShowNoticeAlarmReceiver, which starts ShowNoticeService
 * again. The counter is the one ShowNoticeBootReceiver reads.
 */
package com.ixlalor.backuprestore.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import backup.foundation.base.utils.PrefUtils;
import com.oplus.backuprestore.common.utils.Logger;

public class ShowNoticeCancelReceiver extends BroadcastReceiver {

    /**
     * Targets the alarm receiver by explicit component, so the broadcast reaches only that
     * receiver.
     */
    public final void createAlarmToResendNotification(Context context) {
        Intent intent = new Intent();
        ComponentName mComponentName = new ComponentName("com.ixlalor.backuprestore", "com.ixlalor.backuprestore.receiver.ShowNoticeAlarmReceiver");
        intent.setComponent(mComponentName);
        intent.setAction("com.ixlalor.backuprestore.notification.alarm");
        // 0x01000000: also deliver to background receivers
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND | 0x01000000);
        // The fixed request code and FLAG_UPDATE_CURRENT make repeated calls produce an equal
        // PendingIntent, so AlarmManager replaces a pending alarm instead of adding a second one.
        int requestCode = 1;
        PendingIntent broadCast = PendingIntent.getBroadcast(context,
                requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Uses elapsed time since boot, which is not affected by wall-clock changes, and fires
        // even in Doze idle.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 8 * AlarmManager.INTERVAL_HOUR, broadCast);
        Logger.d("ShowNoticeCancelReceiver", "createAlarmToResendNotification end");
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("ShowNoticeCancelReceiver", "onReceive : " + intent.getAction());

        // Starting from the default 1: the first dismissal stores 2 and sets an alarm, the second
        // stores 3 and sets an alarm, and the third returns here with no alarm.
        int lastCancelTime = PrefUtils.getInt(context, "canceled_times_pref_key", 1);
        Logger.d("ShowNoticeCancelReceiver", "lastCancelTime : " + lastCancelTime);
        if (lastCancelTime >= 3) {
            Logger.d("ShowNoticeCancelReceiver", "reach max time, will not show notification again.");
            return;
        }
        PrefUtils.putInt(context, "canceled_times_pref_key", lastCancelTime + 1);
        createAlarmToResendNotification(context);
    }


}
