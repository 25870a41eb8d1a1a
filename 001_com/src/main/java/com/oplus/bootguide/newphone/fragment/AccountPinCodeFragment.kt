/*
 * Shows a six-digit PIN in quick setup, draws it one character per digit view, and sends the code
 * over the view model's message channel. It makes a new code on first display, on each refresh
 * click and when a five-minute timer expires. Each new code cancels the pending timer and
 * schedules a fresh one, so at most one countdown is pending. Back press and the exit button both
 * call the view model's exitPage from the lifecycle scope.
 */
package com.oplus.bootguide.newphone.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.button.SingleButtonWrap
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.base.BaseStatusBarFragment
import com.oplus.backuprestore.common.utils.LogUtils as AppLog
import com.oplus.backuprestore.databinding.AccountPinCodeFragmentBinding
import com.oplus.backuprestore.utils.StatisticsUtils as AnalyticsUtils
import com.oplus.bootguide.newphone.viewmodel.QuickSetupNewPhoneViewModel
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.foundation.utils.VerifyCodeGenerator
import com.coloros.changeover.msg.MessageFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AccountPinCodeFragment : BaseStatusBarFragment<AccountPinCodeFragmentBinding>() {
    fun shouldShowStatusBar() = false

    companion object {
        const val TAG = "AccountPinCodeFragment"

        /**
         * 1000 × 60 × 5 = 300,000 ms, or five minutes before the code is replaced.
         */
        const val PIN_CODE_TIMEOUT_MS = 1000L * 60L * 5L
        /**
         * Must match the six entries of verifyCodeViewIds, since each code character index picks
         * one of those views.
         */
        const val PIN_CODE_LENGTH = 6
    }

    private val viewModel: QuickSetupNewPhoneViewModel by activityViewModels()

    override fun getLayoutId() = R.layout.account_pin_code_fragment

    private var verifyCode: String? = null
    /**
     * Timer that regenerates the code; it is replaced on every setVerifyCode call.
     */
    private var verifyCodeJob: Job? = null
    private var buttonWrap: SingleButtonWrap? = null

    /**
     * Lazy, so getBackPressCallback hands out the same enabled callback instance every time.
     */
    private val backPressCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                AppLog.d(TAG, "handleOnBackPressed")
                exitPage()
            }
        }
    }

    override fun getBackPressCallback(): OnBackPressedCallback {
        return backPressCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLog.d(TAG, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe calls make this do nothing once the fragment has no activity or window.
        activity?.window?.clearFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // buttonWrap stays null if initView never ran, so release is skipped then.
        buttonWrap?.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = binding.accountPinCodeTitle
        val params = title.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin =
            resources.getDimensionPixelOffset(R.dimen.quick_setup_new_phone_fragment_title_margin_top)
        title.layoutParams = params
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Passing true skips the refresh analytics event for the first code.
        setVerifyCode(true)

        binding.refreshPinCode.setOnClickListener {
            onRefreshClick(it)
        }
        buttonWrap = SingleButtonWrap(
            binding.exitButton, 6
        )
        binding.exitButton.setOnClickListener {
            onExitClick(it)
        }
    }

    override fun onFragmentConfigurationChanged(newConfig: Configuration) {
        super.onFragmentConfigurationChanged(newConfig)
        buttonWrap?.onConfigurationChanged(newConfig)
    }

    private fun onRefreshClick(view: View?) {
        setVerifyCode()
    }

    private fun onExitClick(view: View?) {
        exitPage()
    }

    private fun exitPage() {
        lifecycleScope.launch {
            viewModel.exitPage()
        }
    }

    /**
     * Index 0 of the code goes to verify_code_number1, index 5 to verify_code_number6.
     */
    private val verifyCodeViewIds = intArrayOf(
        R.id.verify_code_number1,
        R.id.verify_code_number2,
        R.id.verify_code_number3,
        R.id.verify_code_number4,
        R.id.verify_code_number5,
        R.id.verify_code_number6
    )

    fun setVerifyCode(isFirst: Boolean = false) {
        AppLog.d(TAG, "setVerifyCode, $isFirst")
        if (!isFirst) {
            AnalyticsUtils.reportEvent(
                BackupRestoreApplication.getAppContext(),
                "quick_setup_refresh_pin_code"
            )
        }
        // Cancelling first stops an older timer from replacing the code that is about to be shown.
        verifyCodeJob?.cancel()
        verifyCode = VerifyCodeGenerator.generate(PIN_CODE_LENGTH)
        verifyCode?.let {
            val verifyCode = it.toCharArray()
            // On a length mismatch the early return skips the digit views, the message and the new
            // timer, so no regeneration happens afterward.
            if (verifyCode.size != PIN_CODE_LENGTH) {
                AppLog.w(TAG, "setVerifyCode: Wrong verify code length")
                return
            }
            verifyCode.forEachIndexed { index, s ->
                val textView =
                    binding.verifyCodeLayout.findViewById<TextView>(verifyCodeViewIds[index])
                textView.text = s.toString()
            }
            // The code is sent only after all six digits have been set on screen.
            viewModel.getMessageChannel().send(MessageFactory.createCommandMessage(4004, it))
        }
        // Regenerate the code once it has expired
        verifyCodeJob = lifecycleScope.launch {
            // After 300,000 ms this non-first call reports the refresh event and starts the next
            // countdown.
            delay(PIN_CODE_TIMEOUT_MS)
            setVerifyCode()
        }
    }
}
