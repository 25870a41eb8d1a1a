package com.oplus.bootguide.newphone.viewmodel

import android.os.SystemClock
import android.view.View
import androidx.lifecycle.ViewModel
import com.coloros.changeover.msg.ClientCallbackAdapter
import com.coloros.changeover.msg.CommandMessage
import com.coloros.changeover.msg.Message
import com.coloros.changeover.msg.MessageFactory
import com.coloros.changeover.msg.UsvSession
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.backuprestore.common.extension.DeviceInfoUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.bootguide.newphone.fragment.AccountPinCodeFragment
import com.oplus.foundation.activity.navigator.NoStacksNavigator
import com.oplus.foundation.utils.VerifyCodeGenerator
import com.oplus.phoneclone.connect.base.ConnectStatus
import com.oplus.phoneclone.processor.PhoneCloneProcessor
import com.oplus.phoneclone.processor.Processor
import com.oplus.phoneclone.processor.ProcessorFactory
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The new phone's side of the setup-wizard quick setup: the close button of the page, how the
 * old phone reached it (1 over Bluetooth LE, else by the QR code) and requests to redraw the code;
 * on the account screen also its pages, the code the old phone checks ([pinCode]) and the
 * quick setup messages to and from the old phone over the transfer session.
 */
class QuickSetupNewPhoneViewModel : ViewModel() {

    companion object {
        private const val TAG = "QuickSetupNewPhoneViewModel"
    }

    /**
     * With no extra replay, a request emitted while no page is collecting is lost. While one
     * request waits in the buffer, tryEmit fails and later requests are dropped. The same holds
     * for the two flows below.
     */
    private val _refreshQrCodeEvent = MutableSharedFlow<Int>(extraBufferCapacity = 1)

    /** Old-phone types whose QR code must be drawn again. */
    val refreshQrCodeEvent: SharedFlow<Int> = _refreshQrCodeEvent

    /**
     * The value is 1 when the old phone came over Bluetooth LE; any other value means it came by
     * the QR code.
     */
    val clientConnectType = MutableStateFlow(0)

    private val _closeButtonVisible = MutableStateFlow(false)
    val closeButtonVisible: StateFlow<Boolean> = _closeButtonVisible

    private var closeBtnClickListener: View.OnClickListener? = null

    /** Hotspot content waiting to be handed to the old phone over Bluetooth LE. */
    @Volatile
    var pendingApInfo: String? = null
        private set

    private val _bluetoothRequests = MutableSharedFlow<Int>(extraBufferCapacity = 1)

    /** Old-phone types for which the page must ask the user to turn Bluetooth on. */
    val bluetoothRequests: SharedFlow<Int> = _bluetoothRequests

    private val _searchRequests = MutableSharedFlow<Int>(extraBufferCapacity = 1)

    /** Old-phone types for which the old phone is searched over Bluetooth LE. */
    val searchRequests: SharedFlow<Int> = _searchRequests

    /** Asks the page to draw the QR code for the old-phone type again. */
    fun refreshQrCode(oldPhoneType: Int) {
        _refreshQrCodeEvent.tryEmit(oldPhoneType)
    }

    fun displayCloseButton(show: Boolean = true) {
        _closeButtonVisible.value = show
    }

    fun removeCloseBtnClickListener() {
        closeBtnClickListener = null
    }

    /** The old phone joined over Bluetooth LE: it gets the hotspot's QR content to connect. */
    fun connectAp(qrCodeContent: String) {
        LogUtils.i(TAG, "connectAp")
        pendingApInfo = qrCodeContent
    }

    fun requestOpenBluetooth(oldPhoneType: Int) {
        _bluetoothRequests.tryEmit(oldPhoneType)
    }

    fun startSearchQR(oldPhoneType: Int) {
        _searchRequests.tryEmit(oldPhoneType)
    }

    /** Navigates the account screen's graph. */
    var navigator: NoStacksNavigator? = null

    /** How the old phone started the account setup, and its lock screen's kind and length. */
    var oldPhoneStartType = 0
    var oldPhoneLockType = 0
    var oldPhoneLockLength = 0

    /** The code the account screen shows for the old phone to check; it asks for it (4004). */
    var pinCode = ""

    /** Pages for the account screen to open; a late collector still gets the last one. */
    val naviDestinationFlow = MutableSharedFlow<Int>(1, 1)

    /**
     * This holds the invalid value until a page is opened.
     */
    var currentDestinationId = DeviceInfoUtils.getInvalidValue()

    /** The new phone's end of the transfer session, which carries the quick setup's messages. */
    val messageSender: Processor by lazy {
        ProcessorFactory.getProcessor(BackupRestoreApplication.getAppContext(), PhoneCloneProcessor.TYPE_RECEIVE)
    }

    val connectionHelper = ConnectionHelper()

    fun getMessageChannel(): Processor = messageSender

    /** Starts hearing the old phone; the code for it is made once. */
    fun initData() {
        // The code is made only when it is empty. A second initData keeps the code already shown
        // in the QR and already sent with 4004, so both still match what the old phone reads.
        if (pinCode.isEmpty()) {
            pinCode = VerifyCodeGenerator.generate(AccountPinCodeFragment.PIN_CODE_LENGTH)
        }
        // This attaches the listener for the old phone's messages to the transfer session.
        connectionHelper.attach(messageSender.session)
    }

    fun release() {
        // Only the callback is removed. The flows keep their last values.
        messageSender.session.removeCallback(connectionHelper)
    }

    /** Leaves the quick setup from a page: the old phone is told, and the screen ends as on its cancel. */
    suspend fun exitPage() {
        LogUtils.i(TAG, "exitPage")
        // The old phone is told first (4017, with the elapsed time as the argument). The local
        // emit then sends the page down the same path as a cancel from the old phone. The emit
        // suspends while 16 commands wait uncollected.
        messageSender.send(MessageFactory.createCommandMessage(4017, SystemClock.elapsedRealtime().toString()))
        connectionHelper.commandFlow.emit(4017 to null)
    }

    /**
     * The old phone's quick setup commands (4000 to 4099) as (command, first argument), and the
     * session's state as a [ConnectStatus] ordinal.
     */
    class ConnectionHelper : ClientCallbackAdapter() {
        /**
         * onMessageReceive uses tryEmit, so a command is dropped when no one collects or when 16
         * commands already wait.
         */
        val commandFlow = MutableSharedFlow<Pair<Int, Any?>>(extraBufferCapacity = 16)

        val connectStateFlow = MutableStateFlow(ConnectStatus.INIT.ordinal)

        fun attach(session: UsvSession) {
            session.addCallback(this)
            // A connection made before the callback was added would otherwise leave the state at
            // INIT.
            if (session.isConnected) onConnected()
        }

        override fun onConnected() {
            connectStateFlow.value = ConnectStatus.SOCKET_CONNECTED.ordinal
        }

        override fun onDisconnected() {
            LogUtils.w(TAG, "session dropped")
            connectStateFlow.value = ConnectStatus.CONNECT_FAILED.ordinal
        }

        override fun onException(code: Int) {
            // An exception is handled as a dropped session.
            onDisconnected()
        }

        override fun onMessageReceive(message: Message) {
            if (message is CommandMessage && message.command in 4000..4099) {
                // The range includes both 4000 and 4099. A command with no arguments is passed
                // with null.
                commandFlow.tryEmit(message.command to message.args.firstOrNull())
            }
        }
    }
}
