/*
 * Decides at boot whether to start ShowNoticeService so it can post the setup-wizard notice.
 * Checks run in order, and each can stop the start: the H2 check, setup wizard completion, guest
 * mode, the hadShow preference, the cancel counter shared with ShowNoticeCancelReceiver, and the
 * changeover status, where status 1 means the changeover succeeded. The service is started only if
 * every check passes.
 */
package com.ixlalor.backuprestore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import backup.foundation.base.utils.GuestModeUtils;
import backup.foundation.base.utils.PrefUtils;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backuprestore.service.ShowNoticeService;
import com.ixlalor.oneplus.utils.CheckUtils;

public class ShowNoticeBootReceiver extends BroadcastReceiver {

    //from setup wizard
    public int changeOverStatus;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("ShowNoticeBootReceiver", "onReceive : " + intent.getAction());
        if (!CheckUtils.isH2()) {
            Logger.info("ShowNoticeBootReceiver", "not h2, so return.");
            return;
        }
        if (!CheckUtils.isSetupWizardDone(context)) {
            Logger.info("ShowNoticeBootReceiver", "setup wizard not done, so return.");
            return;
        }
        if (GuestModeUtils.isGuestMode()) {
            Logger.info("ShowNoticeBootReceiver", "in GuestMode, so return.");
            return;
        }

        ApplicationInfo mAppInfo = context.getApplicationInfo();
        String packageName = mAppInfo.packageName;
        // Reads the same preference file, named after the package, and the same hadShow key that
        // ShowNoticeService checks.
        SharedPreferences prefs = context.getSharedPreferences(packageName,
                Context.MODE_PRIVATE);
        boolean hadShow = prefs.getBoolean("hadShow", false);
        if (hadShow) {
            Logger.info("ShowNoticeBootReceiver", "has already enter main ui, so return.");
            return;
        }

        // The counter defaults to 1 and ShowNoticeCancelReceiver raises it on each dismissal, so
        // after two dismissals (1→2→3) the notice is never started again at boot.
        int lastCancelTime = PrefUtils.getInt(context, "canceled_times_pref_key", 1);
        Logger.d("ShowNoticeBootReceiver", "lastCancelTime : " + lastCancelTime);
        if (lastCancelTime >= 3) {
            Logger.d("ShowNoticeBootReceiver", "reach max time, will not show notification again, so return.");
            return;
        }

        // The result is stored in the field before the check, so the last value read stays visible
        // on this receiver instance.
        changeOverStatus = CheckUtils.getChangeOverFromSetupWizardStatus(context);
        // 1: changeover from setup wizard succeeded
        if (changeOverStatus == 1) {
            Logger.d("ShowNoticeBootReceiver", "changeover from setup wizard success, so return.");
            return;
        }

        Intent i = new Intent();
        i.setClass(context, ShowNoticeService.class);
        // The service calls startForeground in each of its branches for the values 1, -1 and 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
        Logger.d("ShowNoticeBootReceiver", "start ShowNoticeService");
    }
}
