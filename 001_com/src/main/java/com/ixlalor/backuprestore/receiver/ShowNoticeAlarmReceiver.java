/*
 * Handles the alarm that ShowNoticeCancelReceiver schedules and restarts ShowNoticeService so the
 * notice can be shown again. It does not recheck the cancel count or the hadShow flag, because
 * ShowNoticeService checks hadShow itself.
 */
package com.ixlalor.backuprestore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import backup.foundation.base.utils.GuestModeUtils;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backuprestore.service.ShowNoticeService;

public class ShowNoticeAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("ShowNoticeAlarmReceiver", "onReceive : " + intent.getAction());
        // No notice is started for a guest user.
        if (GuestModeUtils.isGuestMode()) {
            Logger.info("ShowNoticeAlarmReceiver", "in GuestMode, so return.");
            return;
        }
        Intent i = new Intent();
        i.setClass(context, ShowNoticeService.class);
        // From Android O, a background app may only start a service as a foreground service, and
        // that service must then call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
        Logger.d("ShowNoticeAlarmReceiver", "start ShowNoticeService");
    }
}
