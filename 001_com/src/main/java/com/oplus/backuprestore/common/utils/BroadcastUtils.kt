package com.oplus.backuprestore.common.utils

import android.content.Context
import android.content.Intent
import android.os.UserHandle

/**
 * Sends the app's broadcasts (the compat layer's restore/transfer events); a refused broadcast is
 * logged, not thrown. The compat layer also knows it as BroadcastSender.
 */
object BroadcastUtils {

    private const val TAG = "BroadcastUtils"

    /**
     * Sends [intent] to receivers holding [permission] (any receiver when null); with
     * [includeStopped] it also reaches apps that were never started or were force-stopped.
     */
    @JvmStatic
    fun sendBroadcast(context: Context, intent: Intent, permission: String?, includeStopped: Boolean) {
        // Adds the flag to the caller's own intent, so the flag stays on it after the send.
        prepare(intent, includeStopped)
        try {
            // Only a SecurityException is caught; any other exception reaches the caller.
            context.sendBroadcast(intent, permission)
        } catch (e: SecurityException) {
            LogUtils.e(TAG, "sendBroadcast ${intent.action} failed: ${e.message}")
        }
    }

    /** Sends [intent] to the receivers of the user [userId]; [includeStopped] as above. */
    @JvmStatic
    fun sendBroadcast(context: Context, intent: Intent, userId: Int, includeStopped: Boolean) {
        prepare(intent, includeStopped)
        try {
            // No receiver permission applies on this path.
            context.sendBroadcastAsUser(intent, UserHandle.of(userId))
        } catch (e: SecurityException) {
            LogUtils.e(TAG, "sendBroadcast ${intent.action} to user $userId failed: ${e.message}")
        }
    }

    private fun prepare(intent: Intent, includeStopped: Boolean) {
        if (includeStopped) {
            // Only ever added, never cleared.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
        }
        LogUtils.d(TAG, "send ${intent.action}")
    }
}
