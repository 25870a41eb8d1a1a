/*
 * Starts an activity as another user on OS 11.3 by passing the intent, options and target user
 * straight to a_2.a.
 */
package com.oplus.backuprestore.compat.content

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.UserHandle
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.OSO2OSApplication
import com.oplus.compat.a.a_2

class ContextOSCompatV113 : ContextOSCompat() {
    private val context: Context = OSO2OSApplication.get()
    override fun startActivityAsUser(
        intent: Intent,
        options: Bundle,
        user: UserHandle
    ) {
        try {
            a_2.a(
                intent,
                options,
                user
            )
        } catch (e: Exception) {
            // Any exception is only logged at debug level, so the caller gets no signal that the
            // activity did not start.
            Logger.d(TAG, "startActivityAsUser exception:$e")
        }
    }

    companion object {
        private const val TAG = "ContextOSCompatV113"
    }
}
