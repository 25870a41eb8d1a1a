/*
 * Hosts the account-receive flow on the new phone: onCreate builds a Navigation host with a custom
 * navigator, copies the old phone's start and lock settings from the intent into the shared view
 * model, and registers a launcher for the lock-screen check. Three collectors feed back into the
 * activity: one turns destination ids into navigation while started, one routes incoming command
 * ids to handleCommandMessage, and one finishes on a connection state. Commands drive the pin-code
 * exchange, the lock-screen check, the account-name reply and cancellation, and replies go out
 * through viewModel.messageSender.
 */
package com.oplus.phoneclone.activity.newphone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.backuprestore.common.utils.LogUtils as AppLog
import com.oplus.backuprestore.utils.StatisticsUtils as AnalyticsUtils
import com.oplus.bootguide.newphone.provider.QuickSetupLockProvider
import com.oplus.foundation.activity.navigator.NoStacksNavigator
import com.oplus.bootguide.newphone.viewmodel.QuickSetupNewPhoneViewModel as PhoneCloneAccountReceiveViewModel
import com.coloros.changeover.msg.MessageFactory
import com.oplus.phoneclone.utils.AccountUtil
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class PhoneCloneAccountReceiveActivity : BaseStatusBarActivity() {
    /**
     * Not private, because the collector classes in this package read and emit through it.
     */
    val viewModel by viewModels<PhoneCloneAccountReceiveViewModel>()
    private val navGraphId = R.navigation.phone_clone_account_receive_navi_graph
    /**
     * Stays null when the container is not a NavHostFragment.
     */
    var navController: NavController? = null
    private lateinit var lockScreenLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_clone_account_receive)
        // Must be set before the collectors start, since the navigation collector reads this
        // field.
        navController = setUpNavHost()
        AccountUtil.init()
        observeData()
        viewModel.apply {
            initData()
            // Missing extras default to 0 for all three values.
            oldPhoneStartType = intent.getIntExtra(KEY_START_TYPE, 0)
            oldPhoneLockType = intent.getIntExtra(KEY_LOCK_TYPE, 0)
            oldPhoneLockLength = intent.getIntExtra(KEY_LOCK_LENGTH, 0)
        }
        // Registered inside onCreate because the Activity Result API requires registration before
        // the activity reaches STARTED; command 4005 launches it.
        lockScreenLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                onLockScreenResult(result)
            }
    }

    private fun onLockScreenResult(result: ActivityResult) {
        AppLog.d(TAG, "lockScreenLauncher result = $result")
        // Any result code other than RESULT_OK counts as 0, so RESULT_OK reports check_result "1"
        // and everything else reports "0".
        var resultStatus = 0
        if (result.resultCode == Activity.RESULT_CANCELED) {
            resultStatus = 0
            // On cancel, the old phone is told with command 4017 carrying the current
            // elapsed-realtime string.
            viewModel.messageSender.send(
                MessageFactory.createCommandMessage(4017, SystemClock.elapsedRealtime().toString())
            )
        } else if (result.resultCode == Activity.RESULT_OK) {
            resultStatus = 1
        }
        // One map is shared by both analytics events, so both report the same check_result.
        val eventResult = HashMap<String, String>().apply {
            put("check_result", "$resultStatus")
        }
        AnalyticsUtils.reportEvent(
            applicationContext,
            "quick_setup_lock_screen_result",
            eventResult
        )
        AnalyticsUtils.reportEvent(
            applicationContext,
            "quick_setup_double_check_result",
            eventResult
        )
        // The activity finishes whatever the result was.
        finish()
    }

    private fun setUpNavHost(): NavController? {
        val navHost1 =
            supportFragmentManager.findFragmentById(R.id.phone_clone_account_receive_container) as? NavHostFragment
                ?: return null
        val navController1 = navHost1.navController
        val navHostFragment = navHost1.childFragmentManager
        // Uses the host's child fragment manager and the same container id, so the navigator swaps
        // fragments inside that host.
        val navigator =
            NoStacksNavigator(this, navHostFragment, R.id.phone_clone_account_receive_container)
        viewModel.navigator = navigator
        val navigatorProvider = navController1.navigatorProvider
        // Must come before setGraph: inflating the graph looks up each destination's navigator by
        // name, and an unregistered name fails.
        navigatorProvider.addNavigator("no_stack_fragment", navigator)
        navController1.setGraph(navGraphId)
        return navController1
    }

    private fun observeData() {
        AppLog.d(TAG, "intDataObserve")
        lifecycleScope.launch {
            // The navigation collector is cancelled below STARTED and restarted on return, so
            // fragment transactions run only while the activity is visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.naviDestinationFlow.asSharedFlow().collect(NaviDestinationCollector(this@PhoneCloneAccountReceiveActivity))
            }
        }
        // The command and connection collectors run for the whole lifecycleScope, until the
        // activity is destroyed, even in the background.
        lifecycleScope.launch {
            viewModel.connectionHelper.commandFlow.collect(ActionPairCollector(this@PhoneCloneAccountReceiveActivity))
        }
        lifecycleScope.launch {
            viewModel.connectionHelper.connectStateFlow.collect(ConnectStateCollector(this@PhoneCloneAccountReceiveActivity))
        }
    }

    /**
     * Command ids not listed here are ignored.
     */
    internal fun handleCommandMessage(commandId: Int, message: Any?) {
        when (commandId) {
            4003 -> {
                AppLog.d("PhoneCloneReceiveUIActivity","handleCommandMessage CommandMessage.QUICK_SETUP_START_PIN_CODE")
                lifecycleScope.launch {
                    // emit suspends, so it is launched in a coroutine from this plain function.
                    viewModel.naviDestinationFlow.emit(R.id.action_account_qrcode_to_account_pinCode)
                }
            }
            4004 -> {
                AppLog.d(TAG, "handleCommandMessage QUICK_SETUP_SET_PIN_CODE")
                // Replies with the same id 4004, but only after a pin code has been set.
                if (viewModel.pinCode.isNotEmpty()) {
                    viewModel.messageSender.send(
                        MessageFactory.createCommandMessage(4004, viewModel.pinCode)
                    )
                }
            }
            4005 -> {
                AppLog.d(TAG, "handleCommandMessage QUICK_SETUP_START_LOCK_SCREEN_CHECK")
                AccountUtil.startLockScreenCheck(lockScreenLauncher,viewModel.oldPhoneLockType,
                    viewModel.oldPhoneLockLength)
                // The account name is requested right away, without waiting for the lock-screen
                // result.
                requestAccount()
            }
            4009 -> {
                AppLog.d(
                    TAG,
                    "handleCommandMessage QUICK_SETUP_LOCK_CHECK_RESULT"
                )
                (message as? String)?.split(",")?.apply {
                    AppLog.d(TAG, "QUICK_SETUP_LOCK_CHECK_RESULT result: ${this[0]}")
                    QuickSetupLockProvider.setLockCheckResult(this[0].toBoolean())
                }
            }
            4017 -> {
                AppLog.d(TAG, "handleCommandMessage QUICK_SETUP_CANCEL_ACCOUNT")
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            4018 -> {
                try {
                    val it = Intent("com.oplus.settings.QUICK_SETUP_LOCK_SCREEN_FINISH")
                    startActivity(it)
                } catch (e: Exception) {
                    AppLog.e(
                        "ACTIVITY_EXTS",
                        "startActivity action: com.oplus.settings.QUICK_SETUP_LOCK_SCREEN_FINISH, error: ${e.message}"
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the view model's resources each time this activity is destroyed.
        viewModel.release()
    }

    private fun requestAccount() {
        AccountUtil.requestAccountName(object : AccountUtil.AccountCallback {
            override fun onAccountName(accountName: String?) {
                // The name goes back as command 4014 and may be null.
                viewModel.messageSender.send(
                    MessageFactory.createCommandMessage(
                        4014,
                        accountName
                    )
                )
            }
        })
    }

    companion object {
        const val TAG = "PhoneCloneAccountReceiveActivity"
        /**
         * Intent extra keys read in onCreate.
         */
        const val KEY_START_TYPE = "old_phone_start_type"
        const val KEY_LOCK_TYPE = "old_phone_lock_type"
        const val KEY_LOCK_LENGTH = "old_phone_lock_length"
    }
}
