/*
 * Service that, where ForegroundSupport allows it, runs in the foreground with a no-clear
 * notification, and kills its whole process when the app's task is removed. Static helpers start
 * it in the matching mode and stop it. It cannot be bound.
 */
package com.ixlalor.changeover.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import androidx.annotation.Nullable;

import backup.core.common.utils.ForegroundSupport;
import com.oplus.backuprestore.common.utils.Logger;

public class NotificationsService extends Service {

    @Override
    public void onCreate() {
        Logger.info("NotificationsService", "on Create");
        startForegroundMode();
    }

    public final void startForegroundMode() {
        // Without foreground support the service just runs as a plain started service.
        if (ForegroundSupport.isForegroundSupported()) {
            try {
                // The notification uses the "OnePlusBR" channel and sets no title or text; any
                // failure is printed and the service keeps running without foreground status.
                Notification.Builder builder = new Notification.Builder(getApplicationContext(),
                        "OnePlusBR");
                Logger.info("NotificationsService", "start Foreground");
                // Fixed id 100, marked no-clear so the user cannot swipe it away.
                startForeground(100, setNoClearFlag(builder.build()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (ForegroundSupport.isForegroundSupported()) {
            Logger.info("NotificationsService", "stop Foreground");
            // Passing true also removes the notification.
            stopForeground(true);
        }
        Logger.info("NotificationsService", "on Destroy");

        super.onDestroy();
    }

    /**
     * Kills the process when the task is removed.
     */
    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        Logger.d("NotificationsService", "onTaskRemoved()");
        // Kills the whole process, not just this service, which ends any other work running in it.
        killSelf();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent paramIntent) {
        return null;
    }

    public final void killSelf() {
        Logger.d("NotificationsService", "killSelf");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void startNotificationService(Context context) {
        try {
            if (ForegroundSupport.isForegroundSupported()) {
                Logger.info("NotificationsService", "start Foreground NotificationService");
                // A service started this way has to call startForeground soon after; onCreate does
                // that through startForegroundMode.
                context.startForegroundService(new Intent(context, NotificationsService.class));
            } else {
                Logger.info("NotificationsService", "start NotificationService");
                context.startService(new Intent(context, NotificationsService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopNotificationService(Context context) {
        try {
            Logger.info("NotificationsService", "stop NotificationService");
            // Failures are printed and not thrown, so callers need no handling.
            context.stopService(new Intent(context, NotificationsService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Notification setNoClearFlag(Notification notification) {
        // A null notification is returned as null; otherwise the flag is ORed into the same
        // object, which is returned.
        if (notification == null) {
            return null;
        }
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }
}
