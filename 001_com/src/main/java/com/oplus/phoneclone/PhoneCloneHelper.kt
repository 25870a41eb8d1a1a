package com.oplus.phoneclone

import android.app.Activity
import android.content.Context
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.foundation.utils.PrivacyStatementHelper

/**
 * App-wide steps of phone clone.
 */
object PhoneCloneHelper {

    private const val TAG = "PhoneCloneHelper"

    /**
     * The statement type of phone clone.
     */
    const val STATEMENT_PHONE_CLONE = 102

    /**
     * True once the user agreed to the phone clone privacy statement.
     */
    @JvmStatic
    fun isStatementConfirmed(context: Context?): Boolean =
        context != null && PrivacyStatementHelper.isConfirmed(context, STATEMENT_PHONE_CLONE)

    /**
     * Leaves phone clone: closes every screen of the app's task under [activity], and the task
     * itself when [removeTask].
     */
    @JvmStatic
    fun finishApp(activity: Activity?, removeTask: Boolean) {
        LogUtils.i(TAG, "finishApp removeTask=$removeTask")
        // A null activity does nothing beyond the log line. finishAffinity closes only this
        // activity and those below it in the task that share its affinity.
        if (removeTask) {
            activity?.finishAndRemoveTask()
        } else {
            activity?.finishAffinity()
        }
    }
}
