package com.oplus.backuprestore.common.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.dialog.DialogFactory
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.backuprestore.common.utils.LogUtils
import java.util.WeakHashMap

/**
 * Shows the app's dialogs by id: at most one dialog per id and activity is on screen; it is
 * dismissed when its owner is destroyed, and can be dismissed or rebuilt by id.
 */
object DialogManager {

    private const val TAG = "DialogManager"
    private const val LARGE_SCREEN_MIN_WIDTH_DP = 600

    /** Dialogs on screen, per activity and dialog id. */
    private val shownDialogs = WeakHashMap<Activity, MutableMap<Int, Dialog>>()

    /**
     * Shows dialog [dialogId] built by [factory] over the activity of [owner] (an activity or a
     * fragment); the follow-hand builder of the factory is preferred when it gives one.
     * Returns the dialog on screen, or null when none could be shown.
     */
    @JvmStatic
    @JvmOverloads
    fun showDialog(
        owner: LifecycleOwner,
        factory: DialogFactory,
        dialogId: Int,
        onPositive: ((DialogInterface, Int) -> Unit)? = null,
        onNegative: ((DialogInterface, Int) -> Unit)? = null,
        onCancel: ((DialogInterface) -> Unit)? = null,
        vararg args: Any,
    ): Dialog? {
        // Nothing is shown when the owner is neither an activity nor a fragment, or when it is a
        // detached fragment.
        val activity = activityOf(owner) ?: return null
        return show(activity, owner, dialogId, { dialog ->
            if (dialog is AlertDialog) {
                // attachDialog is called only for AlertDialogs, and only after the dialog is
                // shown.
                factory.attachDialog(owner, dialog, dialogId)
            }
        }) {
            // The cancel action is passed as null here and set on the builder instead;
            // createDialog receives it directly.
            val builder = factory.createFollowHandDialogBuilder(activity, dialogId, onPositive, onNegative, null, *args)
            if (builder != null) {
                onCancel?.let { builder.setOnCancelListener(it) }
                builder.create()
            } else {
                factory.createDialog(activity, dialogId, onPositive, onNegative, onCancel, *args)
            }
        }
    }

    /** Shows dialog [dialogId] that [create] builds, unless one with that id is already on screen. */
    @JvmStatic
    fun showDialog(activity: ComponentActivity, dialogId: Int, create: () -> Dialog?): Dialog? =
        show(activity, activity, dialogId, {}, create)

    /** Dismisses dialog [dialogId] of [activity] if it is on screen. */
    @JvmStatic
    fun dismissDialog(activity: Activity, dialogId: Int) {
        // The entry is removed before the dismiss, so the forget call from the dismiss listener
        // finds nothing. An entry that is no longer showing is still dropped.
        val dialog = synchronized(shownDialogs) { shownDialogs[activity]?.remove(dialogId) } ?: return
        LogUtils.d(TAG, "dismissDialog $dialogId")
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * Rebuilds the dialogs of [callbacks] that are on screen (e.g. after a language switch), with
     * the given positive and negative actions.
     */
    @JvmStatic
    fun updateDialogs(
        owner: LifecycleOwner,
        factory: DialogFactory,
        callbacks: Map<Int, Pair<(DialogInterface, Int) -> Unit, (DialogInterface, Int) -> Unit>>,
    ) {
        val activity = activityOf(owner) ?: return
        callbacks.forEach { (dialogId, actions) ->
            if (findShowing(activity, dialogId) != null) {
                dismissDialog(activity, dialogId)
                // The rebuilt dialog gets no cancel action and no extra args.
                showDialog(owner, factory, dialogId, actions.first, actions.second)
            }
        }
    }

    /** A dialog builder with the given theme. */
    @JvmStatic
    fun createBuilder(context: Context, themeResId: Int): COUIAlertDialogBuilder =
        COUIAlertDialogBuilder(context, themeResId)

    /** Where dialogs sit: centred on large screens, at the bottom otherwise. */
    @JvmStatic
    fun getWindowGravity(context: Context): Int =
        if (context.resources.configuration.smallestScreenWidthDp >= LARGE_SCREEN_MIN_WIDTH_DP) {
            // This uses the same 600dp smallest-width threshold as the unfold check.
            Gravity.CENTER
        } else {
            Gravity.BOTTOM
        }

    /** Makes a dialog built by [builder] leave the shown dialogs when it is dismissed. */
    @JvmStatic
    fun setupBuilder(builder: COUIAlertDialogBuilder, dialogId: Int): COUIAlertDialogBuilder =
        builder.setOnDismissListener { dialog -> forget(dialogId, dialog) }

    private fun show(
        activity: Activity,
        owner: LifecycleOwner,
        dialogId: Int,
        onShown: (Dialog) -> Unit,
        create: () -> Dialog?,
    ): Dialog? {
        // A finishing or destroyed activity gets no dialog, and create is not called.
        if (activity.isFinishing || activity.isDestroyed) {
            LogUtils.w(TAG, "showDialog $dialogId: activity is finishing")
            return null
        }
        // A dialog with this id that is already showing is returned without calling create. An
        // entry that is not showing is replaced.
        findShowing(activity, dialogId)?.let { return it }
        val dialog = create() ?: run {
            LogUtils.w(TAG, "showDialog: no dialog for id $dialogId")
            return null
        }
        // The dialog is registered before it is shown.
        synchronized(shownDialogs) { shownDialogs.getOrPut(activity) { mutableMapOf() }[dialogId] = dialog }
        // The observer is attached to the owner's lifecycle, so a fragment's dialog goes when the
        // fragment is destroyed, even while the activity lives.
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.lifecycle.removeObserver(this)
                    // Dismissed only if this dialog is still the entry for the id; a later dialog
                    // under the same id is left alone.
                    if (synchronized(shownDialogs) { shownDialogs[activity]?.get(dialogId) } === dialog) {
                        dismissDialog(activity, dialogId)
                    }
                }
            }
        })
        LogUtils.d(TAG, "showDialog $dialogId")
        dialog.show()
        onShown(dialog)
        return dialog
    }

    private fun findShowing(activity: Activity, dialogId: Int): Dialog? =
        synchronized(shownDialogs) { shownDialogs[activity]?.get(dialogId) }?.takeIf { it.isShowing }

    private fun forget(dialogId: Int, dialog: DialogInterface) {
        synchronized(shownDialogs) {
            // Every activity's map is searched, because a dismiss listener does not know its
            // activity.
            shownDialogs.values.forEach { dialogs ->
                if (dialogs[dialogId] === dialog) {
                    dialogs.remove(dialogId)
                }
            }
        }
    }

    /**
     * A fragment that is not attached gives a null activity.
     */
    private fun activityOf(owner: LifecycleOwner): ComponentActivity? = when (owner) {
        is ComponentActivity -> owner
        is Fragment -> owner.activity
        else -> null
    }.also {
        if (it == null) {
            LogUtils.w(TAG, "no activity for $owner")
        }
    }
}
