/*
 * Runs the old-phone side of an account and lock-screen handoff. onCreate reads launch options
 * from the intent, hosts a navigation graph through a no-stack navigator, and starts three
 * collectors. Destination ids from the view model's navigation flow are navigated to and then
 * reset. Command messages from the quick-start filter store a PIN, record a transfer GUID, verify
 * a lock-screen credential or cancel. A verified credential is answered with message 4009, then
 * either account data is requested or the activity finishes with RESULT_OK. A connection failure,
 * reported by the ConManager listener or by connectResult 1, finishes with RESULT_CANCELED.
 */
package com.oplus.phoneclone.activity.oldphone

import android.app.Activity
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.android.internal.widget.LockscreenCredential
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.backuprestore.common.extension.DeviceInfoUtils
import com.oplus.backuprestore.common.utils.LogUtils as AppLog
import com.oplus.backuprestore.common.utils.IntentUtils
import com.oplus.backuprestore.compat.utils.AccountUtilCompat
import com.oplus.foundation.activity.navigator.NoStacksNavigator
import com.oplus.foundation.utils.BigSizeDataHolder
import com.oplus.foundation.utils.safeNavigate
import com.oplus.bootguide.oldphone.viewmodel.QuickSetupOldPhoneViewModel as PhoneCloneAccountSendViewModel
import com.oplus.phoneclone.activity.oldphone.viewmodel.PhoneCloneConnectingViewModel
import connection.ConnectCallback as ConnectListener
import com.oplus.phoneclone.connect.base.ConnectStatus
import com.oplus.phoneclone.connect.manager.ConManager
import com.coloros.changeover.msg.MessageFactory
import com.oplus.phoneclone.utils.AccountUtil
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * 旧机账号发送界面
 */
class PhoneCloneAccountSendActivity : BaseStatusBarActivity() {

    companion object {
        const val TAG = "PhoneCloneAccountSendActivity"
    }

    /**
     * Both view models are created lazily and scoped to this activity, so the same instances last
     * across configuration changes.
     */
    private val accountSendViewModel by viewModels<PhoneCloneAccountSendViewModel>()

    private val connectingViewModel by viewModels<PhoneCloneConnectingViewModel>()

    /**
     * Null when the container is not a NavHostFragment; every navigation call goes through ?. and
     * is then skipped.
     */
    var navController: NavController? = null

    /**
     * 启动Fragment的方式.
     */
    var accountStartType = 0

    /**
     * 是否包含账号信息.
     */
    var containSelectedAccount = false

    /**
     * 是否要创建新账号.
     */
    var newAccountStatus = false

    /**
     * 是否跳过相机扫描.
     */
    var skipCameraScan = false

    private val navGraphId: Int = R.navigation.phone_clone_account_send_navi_graph

    /**
     * Receives pairs from commandFlow; ids other than the four handled here are only logged.
     * Payloads are cast with as?, so a payload of the wrong type becomes null rather than
     * throwing.
     */
    private fun handleCommandMessage(msgID: Int, msgObj: Any?) {
        when (msgID) {
            4004 -> {
                // A non-String payload stores null as the PIN.
                val pinCode = msgObj as? String
                AppLog.d(TAG, "handleCommandMessage QUICK_SETUP_SET_PIN_CODE, isEmpty: ${pinCode.isNullOrEmpty()}")
                accountSendViewModel.pinCode = pinCode
            }
            4014 -> {
                AppLog.d(TAG, "handleCommandMessage QUICK_SETUP_TRANSFER_GUID $msgObj")
                val guid = msgObj as? String
                AccountUtil.setTransferGuid(guid)
            }
            4007 -> {
                AppLog.d(TAG, "handleCommandMessage QUICK_SETUP_CHECK_LOCK_SCREEN")
                val credential = msgObj as? LockscreenCredential
                val checkResult =
                    AccountUtilCompat.getInstance().verifyCredential(credential)
                AppLog.d(
                    TAG,
                    "handleCommandMessage QUICK_SETUP_CHECK_LOCK_SCREEN, isNull: ${credential == null}, $checkResult"
                )
                // The reply payload is "result,credential"; it is only sent when checkResult is
                // true, so it always starts with "true,".
                val sb =
                    StringBuilder().append(checkResult).append(",").append(credential)
                // A failed verification sends nothing and leaves the activity open, waiting for
                // further commands.
                if (checkResult) {
                    if (credential != null) {
                        BigSizeDataHolder.saveLockScreenCredential(credential)
                    }
                    accountSendViewModel.processor
                        .send(MessageFactory.createCommandMessage(4009, sb.toString()))

                    // Account data is requested only if it is not ready yet and the intent asked
                    // for selected account data. In that case requestAccount's callback finishes
                    // the activity later.
                    if (!AccountUtil.isAccountReady() && containSelectedAccount) {
                        requestAccount(true)
                    } else {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }
            4017 -> {
                AppLog.d(TAG, "handleCommandMessage QUICK_SETUP_CANCEL_ACCOUNT")
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            else -> {
                AppLog.d(TAG, "handleCommandMessage $msgID")
            }
        }
    }

    /**
     * The custom navigator is registered under "no_stack_fragment" before setGraph, because the
     * graph's destinations that use that navigator name must resolve when the graph is inflated.
     */
    private fun setupNavController(): NavController? {
        val container =
            supportFragmentManager.findFragmentById(R.id.phone_clone_account_send_container) as? NavHostFragment
                ?: return null

        val controller = container.navController
        val noStacksNavigator = NoStacksNavigator(
            this,
            container.childFragmentManager,
            R.id.phone_clone_account_send_container
        )
        // The view model receives the same navigator instance that the NavController uses.
        accountSendViewModel.navigator = noStacksNavigator
        controller.navigatorProvider.addNavigator("no_stack_fragment", noStacksNavigator)
        controller.setGraph(navGraphId)

        return controller
    }

    /**
     * 观察Int类型数据，从命令消息中获取数据.
     */
    private fun observeIntData() {
        AppLog.d(TAG, "intDataObserve")
        lifecycleScope.launch {
            // Collection stops when the activity drops below STARTED and resumes when it returns,
            // so no navigation is attempted while stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                accountSendViewModel.navigationFlow.asSharedFlow().collect { id ->
                    AppLog.d(TAG, "intDataObserve naviDestinationId:$id")
                    // Only positive ids navigate, which filters out the reset value. Emitting the
                    // invalid value afterwards replaces the last id, so a flow that replays its
                    // latest value will not repeat the navigation when collection restarts.
                    if (id > 0) {
                        navController?.safeNavigate(id)

                        accountSendViewModel.naviDestinationId = id
                        // 重置目的地ID.
                        accountSendViewModel.navigationFlow.emit(DeviceInfoUtils.getInvalidValue())
                    }
                }
            }
        }

        // This collector and the next are not bound to STARTED. They run until lifecycleScope is
        // cancelled at destroy, so commands are handled even while the activity is stopped.
        lifecycleScope.launch {
            accountSendViewModel.quickStartFilter.commandFlow().collect {
                val msgID = it.first
                val msgObj = it.second
                handleCommandMessage(msgID, msgObj)
                AppLog.d(TAG, "intDataObserve $msgID")
            }
        }

        lifecycleScope.launch {
            connectingViewModel.connectResult.collect {
                AppLog.d(TAG, "connectState change to $it")
                if (it == 1) {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
        }
    }

    /**
     * operation is passed straight to AccountUtil. The callback always finishes with RESULT_OK,
     * and sends message 4011 only when the result is non-null.
     */
    fun requestAccount(operation: Boolean) {
        AccountUtil.requestAccount(
            this@PhoneCloneAccountSendActivity,
            AccountUtil.accountData(),
            operation,
            object : AccountUtil.AccountRequestCallback {
                override fun onAccountRequest(result: String?) {
                    AppLog.d(TAG, "onAccountRequest $result")
                    if (result != null) {
                        accountSendViewModel.processor
                            .send(MessageFactory.createCommandMessage(4011, result))
                    }

                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
    }

    /**
     * 连接状态监听器.
     */
    val connectListener = object : ConnectListener {
        // Success only logs; just failure ends the activity.
        override fun onConnectSuccess(connectionStatus: ConnectStatus) {
            AppLog.d(TAG, "onConnectSuccess")
        }

        override fun onConnectFailed(connectionStatus: ConnectStatus) {
            AppLog.d(TAG, "onConnectFailed")
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is inflated after the view model is initialized. setupNavController must
        // follow setContentView, because it looks up the container fragment that the layout
        // creates.
        accountSendViewModel.initialize()

        setContentView(R.layout.activity_phone_clone_account_send)

        // Missing extras fall back to 0 and false. newAccountStatus is read from the intent
        // directly rather than through IntentUtils.
        accountStartType = IntentUtils.getIntExtra(intent, "account_start_type", 0)
        containSelectedAccount =
            IntentUtils.getBooleanExtra(intent, "contain_selected_account_data", false)
        skipCameraScan = IntentUtils.getBooleanExtra(intent, "account_skip_camera_scan", false)
        newAccountStatus = intent.getBooleanExtra("account_new_account_status", false)

        AppLog.d(
            TAG,
            "onCreate, $accountStartType, $containSelectedAccount, $skipCameraScan, $newAccountStatus"
        )

        navController = setupNavController()

        observeIntData()

        AccountUtil.init()

        // A start type of 1 opens the wait-lock destination through the same navigation flow, so
        // it goes through safeNavigate and the reset like any other id.
        lifecycleScope.launch {
            if (accountStartType == 1) {
                accountSendViewModel.navigationFlow
                    .emit(R.id.phoneCloneWaitLockFragment)
            }
        }

        // The listener is registered here and removed in onDestroy, so ConManager holds no
        // reference to a destroyed activity.
        ConManager.getInstance().addConnectListener(connectListener)
    }


    override fun onDestroy() {
        super.onDestroy()
        // onUserCancel runs on every destroy, including after a finish with RESULT_OK.
        accountSendViewModel.onUserCancel()

        ConManager.getInstance().removeConnectListener(connectListener)
    }

    override fun onResume() {
        super.onResume()
        // Message 4004 with an empty payload is sent each time the activity resumes, not just
        // once.
        accountSendViewModel.processor.send(MessageFactory.createCommandMessage(4004, ""))
    }
}
