/*
 * Runs the old-phone PIN check screen of a quick-setup flow. The user enters a code, the view
 * model shared across the activity checks it, and a match moves on through the view model's
 * navigation flow while a mismatch shows an error. On large screens the code comes from an
 * embedded security keyboard whose key callbacks feed the code input view. On other screens that
 * keyboard is hidden and the system soft keyboard is shown after a short delay. The fragment is
 * also its own dialog host, passing dialog work to the quick-start dialog factory. It re-applies
 * texts, dialog callbacks and colors whenever the UI is refreshed.
 */
package com.oplus.bootguide.oldphone.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.base.BaseStatusBarFragment
import com.oplus.backuprestore.common.dialog.DialogHost
import com.oplus.backuprestore.common.utils.LogUtils as AppLog
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.backuprestore.databinding.QuickSetupOldPhoneFragmentPinInputBinding
import com.oplus.backuprestore.utils.StatisticsUtils as AnalyticsUtils
import app.quickstart.QuickStartDialogFactory as BootGuideDialogHelper
import com.oplus.bootguide.oldphone.view.PhoneCloneCodeInputView
import com.oplus.bootguide.oldphone.viewmodel.QuickSetupOldPhoneViewModel
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.backuprestore.common.dialog.DialogManager as DialogUtils
import com.oplus.foundation.utils.TaskExecutorManager
import com.oplus.securitykeyboardui.b_2
import kotlinx.coroutines.launch

class QuickSetupPinCodeFragment : BaseStatusBarFragment<QuickSetupOldPhoneFragmentPinInputBinding>(), DialogHost {

    companion object {
        private const val TAG = "QuickSetupPinCodeFragment"
        /**
         * Passed to keyboardHelper.P right after the helper is built in initKeyboard.
         */
        private const val PIN_CODE_LENGTH: Int = 3
        /**
         * Milliseconds to wait before focusing the input and asking for the soft keyboard on
         * screens that are not large.
         */
        private const val KEYBOARD_SHOW_DELAY: Long = 200L
    }

    /**
     * Scoped to the host activity, so other fragments of the same activity see the same check
     * state, navigation flow and cancel handling.
     */
    private val viewModel: QuickSetupOldPhoneViewModel by activityViewModels()

    /**
     * Fetched from the application context when the fragment is constructed, so it does not depend
     * on the view. The safe cast leaves it null if the service has another type, and each use goes
     * through a null-safe call.
     */
    private val mInputMethodManager: InputMethodManager? =
        BackupRestoreApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    override fun getLayoutId(): Int {
        return R.layout.quick_setup_old_phone_fragment_pin_input
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLog.d(TAG, "onCreate")
    }

    /**
     * Re-runs the keyboard choice so that a change between large and normal screen swaps the pad
     * keyboard and the soft keyboard.
     */
    override fun onScreenChange() {
        super.onScreenChange()
        setKeyboardViewAttr()
    }

    override fun initView(savedInstanceState: Bundle?) {
        AppLog.d(TAG, "initView")
        // delete space between keyboard last line and window bottom
        mBinding.securityKeyboardView.apply {
            findViewById<View>(com.ixlalor.backuprestore.R.id.sku_keyboard_view_close).visibility =
                View.GONE
            findViewById<View>(com.ixlalor.backuprestore.R.id.keyboardview).run {
                setPadding(
                    0,
                    0,
                    0,
                    resources.getDimensionPixelOffset(R.dimen.keyboard_margin_bottom),
                )
            }
        }
        // The keyboard choice is applied first. The pad keyboard is then wired up even when it is
        // hidden, so a later screen change only has to toggle visibility and focus.
        setKeyboardViewAttr()
        initKeyboard()
        mBinding.codeInputView.setOnInputListener(object : PhoneCloneCodeInputView.OnInputListener {
            override fun onInput() {
            }

            override fun onSuccess(result: String?) {
                AppLog.d(TAG, "input view input success")
                // A true result takes the success path and is reported as "1". A false result
                // takes the error path and is reported as "0".
                val errorCode = viewModel.checkPinCode(result)
                if (errorCode) {
                    onPinCodeCheckSuccess()
                } else {
                    onPinCodeError()
                }
                // Sent after the outcome has been handled, once per completed entry, whether it
                // matched or not.
                AnalyticsUtils.reportEvent(
                    BackupRestoreApplication.getAppContext(),
                    "quick_setup_pin_code_check_result",
                    hashMapOf("check_result" to if (errorCode) "1" else "0"),
                )
            }
        })
    }

    private fun initKeyboard() {
        COUITextViewCompatUtil.setPressRippleDrawable(mBinding.cancelButton)
        mBinding.cancelButton.setOnClickListener {
            // The positive button ends quick setup and closes the task. The negative button only
            // dismisses. refreshUi registers the same ID with the same callbacks again.
            DialogUtils.showDialog(
                this,
                this,
                2071,
                { _, _ ->
                    viewModel.cancelQuickSetup()
                    // finishAndRemoveTask also drops the task from the recent-apps list. It is
                    // skipped if the fragment is no longer attached to an activity.
                    activity?.finishAndRemoveTask()
                },
                { dialog, _ -> dialog.dismiss() },
            )
        }
        mBinding.securityKeyboardView.apply {
            // Stored on the security keyboard view itself and bound to its inner keyboardView,
            // which receives the key listener below.
            keyboardHelper = b_2(requireContext(), keyboardView, null)
            keyboardHelper.P(PIN_CODE_LENGTH)

            keyboardView.setOnKeyboardCharListener { symbol, type ->
                val view = mBinding.codeInputView
                // trigger inputConnection init
                view.requestFocus()
                // A fresh connection is created on every key press, after focus is requested. Only
                // the confirm branch uses it.
                val inputConnection = view.onCreateInputConnection(EditorInfo())
                when (type) {
                    // character key
                    0 -> {
                        mBinding.codeInputView.inputText(symbol)
                    }

                    // delete key
                    1 -> {
                        mBinding.codeInputView.deleteText()
                    }

                    // confirm key
                    2 -> {
                        // Only a down event is sent, so the confirm key acts as an Enter press on
                        // the input view's own connection rather than calling the check directly.
                        inputConnection?.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN,  KeyEvent.KEYCODE_ENTER ))
                    }
                }
            }
        }
    }

    private fun setKeyboardViewAttr() {
        AppLog.d(TAG, "setKeyboardViewAttr")
        // The large-screen case relies on the pad keyboard alone. The input view is told not to
        // raise the system keyboard, and any soft keyboard already open is closed.
        if (DeviceUtilCompat.isLargeScreen()) {
            // hide softKeyboard, show pad keyboard
            mInputMethodManager?.hideSoftInputFromWindow(mBinding.codeInputView.windowToken, 0)
            mBinding.codeInputView.setShowKeyboard(false)
            mBinding.securityKeyboardView.visibility = View.VISIBLE
        } else {
            // hide pad keyboard, show softKeyboard
            mBinding.securityKeyboardView.visibility = View.GONE
            mBinding.codeInputView.apply {
                setShowKeyboard(true)
                isFocusable = true
                isFocusableInTouchMode = true
            }
            // showSoftInput only acts on a focused view, so focus and the request are both
            // deferred into the same delayed task. This gives the input view time to settle in its
            // window.
            TaskExecutorManager.launchDelayed(KEYBOARD_SHOW_DELAY) {
                // If currentView is null, focus is skipped, but showSoftInput is still called with
                // that null value.
                mBinding.codeInputView.currentView?.apply {
                    isFocusable = true
                    isFocusableInTouchMode = true
                    requestFocus()
                }
                mInputMethodManager?.showSoftInput(mBinding.codeInputView.currentView, 0)
            }
        }
    }

    private fun onPinCodeError() {
        AppLog.d(TAG, "error input pin code")
        // The error tip is made visible here and is not hidden again anywhere in this fragment.
        mBinding.codeInputView.onInputError()
        mBinding.errorTips.visibility = View.VISIBLE
    }

    private fun onPinCodeCheckSuccess() {
        AppLog.d(TAG, "pin code check success, goto wait lock")
        // The coroutine is tied to the fragment's lifecycle. The navigation action is emitted only
        // after onPinCodeVerified returns, and nothing is emitted if the fragment is destroyed
        // first.
        lifecycleScope.launch {
            viewModel.onPinCodeVerified(requireContext())
            viewModel.navigationFlow.emit(R.id.action_pinCode_to_waitLock)
        }
    }

    /**
     * All three DialogHost methods forward their arguments unchanged to the quick-start dialog
     * factory.
     */
    override fun createDialog(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((dialog: DialogInterface, which: Int) -> Unit)?,
        negativeCallback: ((dialog: DialogInterface, which: Int) -> Unit)?,
        cancelCallback: ((dialog: DialogInterface) -> Unit)?,
        vararg args: Any
    ): Dialog? {
        return BootGuideDialogHelper.createDialog(activity, dialogID, positiveCallback, negativeCallback, cancelCallback, *args)
    }

    override fun createFollowHandDialogBuilder(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((dialog: DialogInterface, which: Int) -> Unit)?,
        negativeCallback: ((dialog: DialogInterface, which: Int) -> Unit)?,
        anchorView: View?,
        vararg args: Any
    ): COUIAlertDialogBuilder? {
        return BootGuideDialogHelper.createFollowHandDialogBuilder(activity, dialogID, positiveCallback, negativeCallback, anchorView, *args)
    }

    override fun attachDialog(owner: LifecycleOwner, dialog: AlertDialog, dialogId: Int) {
        BootGuideDialogHelper.attachDialog(owner, dialog, dialogId)
    }

    /**
     * Texts are reloaded from resources so that a configuration change picks up the current
     * strings. Dialog 2071 is rebound to this instance's callbacks so that a dialog shown again
     * still cancels setup and closes the task.
     */
    override fun refreshUi() {
        super.refreshUi()
        mBinding.apply {
            title.text = getString(R.string.quick_start_pin_code_verify_title)
            subtitle.text = getString(R.string.quick_start_pin_code_verify_subtitle)
            errorTips.text = getString(R.string.quick_start_pin_code_verify_error_tips)
        }
        DialogUtils.updateDialogs(
            this,
            this,
            mapOf(
                2071 to Pair(
                    { _, _ ->
                        viewModel.cancelQuickSetup()
                        activity?.finishAndRemoveTask()
                    },
                    { dialog, _ -> dialog.dismiss() },
                ),
            ),
        )
    }

    /**
     * Repaints the code input with fresh colors and takes the content background from the theme's
     * surface-with-card attribute. The background step is skipped when no context is attached.
     */
    override fun refreshTextColors() {
        AppLog.d(TAG, "switchNightOperation")
        super.refreshTextColors()
        mBinding.codeInputView.refreshColors()
        mBinding.codeInputView.invalidate()
        context?.let {
            mBinding.contentLayout.setBackgroundColor(
                COUIContextUtil.getAttrColor(
                    it,
                    com.oplus.sauaar.R.attr.couiColorSurfaceWithCard
                )
            )
        }
    }
}
