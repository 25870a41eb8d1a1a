package com.oplus.foundation.utils

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.LogUtils
import java.lang.ref.WeakReference

/**
 * The privacy statement a flow shows before it asks for permissions. Each statement type is
 * confirmed once; the answer is kept in the app's preferences.
 */
object PrivacyStatementHelper {

    private const val TAG = "PrivacyStatementHelper"
    private const val PREFS = "privacy_statement"
    private const val KEY_CONFIRMED = "confirmed_"

    /**
     * True once the user agreed to statement [type].
     */
    @JvmStatic
    fun isConfirmed(context: Context, type: Int): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_CONFIRMED + type, false)

    /**
     * Shows statement [type] unless it was confirmed before; [onConfirmed] runs after the user
     * agrees (at once when confirmed earlier) with a weak reference to [activity]. Declining only
     * closes the dialog.
     */
    @JvmStatic
    fun checkPrivacyStatement(
        activity: FragmentActivity,
        type: Int,
        onConfirmed: (WeakReference<FragmentActivity>) -> Unit
    ) {
        // Already confirmed: no dialog is shown, and the callback runs synchronously on the
        // caller's thread.
        if (isConfirmed(activity, type)) {
            onConfirmed(WeakReference(activity))
            return
        }
        LogUtils.d(TAG, "checkPrivacyStatement show $type")
        // The answer is stored through the application context, so the write does not depend on
        // the activity.
        val appContext = activity.applicationContext
        // The callback receives a weak reference; it has to handle the activity being gone when
        // the user finally agrees.
        val activityRef = WeakReference(activity)
        // Not cancelable, so the user must choose. Disagreeing stores nothing, and the statement
        // shows again next time.
        COUIAlertDialogBuilder(activity)
            .setTitle(R.string.privacy_statement_title)
            .setMessage(R.string.privacy_statement_message)
            .setPositiveButton(R.string.privacy_statement_agree) { _, _ ->
                appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putBoolean(KEY_CONFIRMED + type, true).apply()
                // apply() updates the in-memory preferences at once, so isConfirmed is already
                // true inside the callback.
                onConfirmed(activityRef)
            }
            .setNegativeButton(R.string.privacy_statement_disagree, null)
            .setCancelable(false)
            .show()
    }
}
