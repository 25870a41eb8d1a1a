/*
 * Runs a started service that holds the app in the foreground under one notification whose text
 * follows the latest "operation" extra. onCreate sets the ForegroundHelper flag and makes the
 * channel, each start command either posts or replaces the notification or tears it down, and
 * onDestroy clears the flag again.
 */
package com.oplus.foundation.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import b5.ForegroundHelper
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.phoneclone.activity.PhoneCloneRestActivity

/**
 * Keeps the app in the foreground while a transfer runs, with a notification that tells how it
 * goes. The "operation" extra picks the notification: [OPERATION_SEND_DONE] and
 * [OPERATION_RECEIVE_DONE] when the transfer ended while the rest screen was away,
 * [OPERATION_RUNNING] while it runs in the background (a tap opens the rest screen again);
 * [OPERATION_CANCEL] removes it and stops the service.
 */
class ForeGroundService : Service() {

    override fun onCreate() {
        super.onCreate()
        ForegroundHelper.setStarted(true)
        // The channel has to exist before startForeground posts to it; creating it again in a
        // later onCreate is allowed by the system.
        getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.phone_clone_head), NotificationManager.IMPORTANCE_LOW)
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra counts as OPERATION_RUNNING.
        val operation = intent?.getIntExtra(EXTRA_OPERATION, OPERATION_RUNNING) ?: OPERATION_RUNNING
        LogUtils.d(TAG, "onStartCommand operation=$operation")
        if (operation == OPERATION_CANCEL) {
            // Removes the notification together with the foreground state, so nothing stays shown
            // after stopSelf.
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        } else {
            // Every call uses the same NOTIFICATION_ID, so a later operation, for example 6 then
            // 3, replaces the text of the one notification instead of adding a second.
            startForeground(NOTIFICATION_ID, buildNotification(operation))
        }
        // If the process is killed, the system does not recreate the service.
        return START_NOT_STICKY
    }

    private fun buildNotification(operation: Int): Notification {
        // Only 3 and 4 get their own text; 6 and any unknown value show the running text.
        val text = when (operation) {
            OPERATION_SEND_DONE -> R.string.rest_notification_send_done
            OPERATION_RECEIVE_DONE -> R.string.rest_notification_receive_done
            else -> R.string.rest_notification_running
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity starts from outside any activity;
        // the extra marks the launch as coming from the notification.
        val open = Intent(this, PhoneCloneRestActivity::class.java)
            .putExtra(EXTRA_START_FROM_NOTIFICATION, true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_oneplus_br_notify_icon)
            .setContentTitle(getString(R.string.phone_clone_head))
            .setContentText(getString(text))
            .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE))
            .build()
    }

    override fun onDestroy() {
        super.onDestroy()
        ForegroundHelper.setStarted(false)
    }

    /**
     * The service is only started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val TAG = "ForeGroundService"
        private const val CHANNEL_ID = "phone_clone_transfer"
        private const val NOTIFICATION_ID = 1001
        private const val EXTRA_START_FROM_NOTIFICATION = "start_from_notification"
        const val EXTRA_OPERATION = "operation"
        const val OPERATION_SEND_DONE = 3
        const val OPERATION_RECEIVE_DONE = 4
        const val OPERATION_RUNNING = 6
        const val OPERATION_CANCEL = 100
    }
}
