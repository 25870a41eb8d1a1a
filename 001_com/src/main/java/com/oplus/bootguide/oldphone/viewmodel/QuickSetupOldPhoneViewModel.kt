/*
 * Drives the old phone's side of quick setup. It starts a BLE connect to the new phone, tracks the
 * outcome and passes it both to UI collectors and to a bound AlertDialogService. BleClientManager
 * calls back into this class as P2pCallback, EventListener and BleConnectCallback. Those callbacks
 * and setSocketConnectionState turn results into values on connectFlow (1 connected, 2 failed, the
 * invalid value as reset) and apEnableFlow. A lazily built PhoneCloneProcessor carries the
 * transfer config, the quick setup filter and outgoing command messages. A usual order is
 * bindAlertDialogService, then startConnect, then socket state updates; onCancelDismissed,
 * onCancelConfirmed and onCleared each end in onUserCancel, which unregisters the filter and
 * unbinds.
 */
package com.oplus.bootguide.oldphone.viewmodel

import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.oplus.phoneclone.connect.ble.ConnectEvent
import com.oplus.phoneclone.connect.ble.EventListener
import com.oplus.backuprestore.common.extension.DeviceInfoUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.bootguide.oldphone.AlertDialogService
import com.oplus.bootguide.oldphone.filter.QuickSetupOldPhoneFilter
import com.coloros.changeover.msg.MessageFactory
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.foundation.activity.navigator.NoStacksNavigator
import com.oplus.phoneclone.connect.ble.BleClientManager
import com.oplus.phoneclone.connect.ble.BleConnectCallback
import com.oplus.phoneclone.file.transfer.TransferUtils
import com.oplus.phoneclone.processor.PhoneCloneProcessor
import com.oplus.phoneclone.processor.ProcessorFactory
import com.oplus.phoneclone.connect.ble.P2pCallback
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import com.oplus.backuprestore.utils.StatisticsUtils

class QuickSetupOldPhoneViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel(),
    P2pCallback,
    EventListener, BleConnectCallback {

    /**
     * Set only by startP2pSwitchAp in this class; while true, handleConnectFailed returns early,
     * so P2P and socket failures no longer emit 2 on connectFlow.
     */
    private var isP2pSwitchApStarted = false

    /**
     * Public view of isP2pSwitchApStarted; the getter logs each read.
     */
    var startP2pSwitchAp: Boolean
        get() {
            LogUtils.d(TAG, "getStartP2pSwitchAp $isP2pSwitchApStarted")
            return isP2pSwitchApStarted
        }
        set(value) {
            isP2pSwitchApStarted = value
        }

    /*
     * Pin(Pair)
     */
    var pinCode: String? = null
        set(value) {
            LogUtils.d(TAG, "updatePinCode")
            field = value
        }

    /*
     * P2P状态
     */
    var p2pReady: Boolean = false

    /*
     * Ble状态
     */
    var connectState: Int = 0

    /*
     * Ble连接花费时间
     */
    var connectTimeCost = "0"
        get() {
            return field
        }
        private set

    /*
     * graph导航
     */
    var navigator: NoStacksNavigator? = null

    /*
     * 保存的导航目的页面id
     */
    var naviDestinationId: Int?
        get() = savedStateHandle.get<Int>(NAVI_DESTINATION_ID)
        set(value) {
            savedStateHandle[NAVI_DESTINATION_ID] = value
        }

    /**
     * One replayed value plus one extra buffer slot, so a collector that subscribes late still
     * gets the last destination.
     */
    var navigationFlow: MutableSharedFlow<Int> = MutableSharedFlow(1, 1)

    val processor: PhoneCloneProcessor by lazy {
        createProcessor()
    }

    val quickStartFilter by lazy {
        QuickSetupOldPhoneFilter(viewModelScope)
    }

    /**
     * Binding is asynchronous, so a panel state requested before the binder arrives is kept in
     * panelShowing and pushed here once connected.
     */
    private val alertDialogConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            LogUtils.d(TAG, "AlertDialogService onServiceConnected")
            serviceBound = true
            alertDialogService = service as? AlertDialogService.AlertDialogBinder
            if (panelShowing) {
                alertDialogService?.updatePanelShowStatus(true)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            LogUtils.d(TAG, "AlertDialogService onServiceDisconnected")
            serviceBound = false
            alertDialogService = null
        }
    }

    private var alertDialogService: AlertDialogService.AlertDialogBinder? = null
    private var serviceBound = false
    /**
     * Pending panel state used only while no binder exists; setPanelShowStatus clears it once it
     * can forward directly.
     */
    private var panelShowing = false
    /**
     * Zero means no pending measurement; a positive value is the elapsedRealtime stamp taken in
     * startConnect.
     */
    private var startTime = 0L

    /**
     * Starts at the invalid value; BLE and socket callbacks emit 1 for connected and 2 for failed,
     * and onUserCancel resets it.
     */
    val connectFlow =
        MutableStateFlow(DeviceInfoUtils.getInvalidValue())

    /**
     * Set to 1 when the remote device reports that its access point is enabled.
     */
    val apEnableFlow = MutableStateFlow(DeviceInfoUtils.getInvalidValue())

    override fun onBleConnected() {
        viewModelScope.launch {
            connectFlow.emit(1)
        }
    }

    override fun onBleConnectFailed() {
        viewModelScope.launch {
            connectFlow.emit(2)
        }
    }

    override fun onEventReceived(event: ConnectEvent) {
        super.onEventReceived(event)
    }

    override fun onRemoteDeviceApEnable() {
        super.onRemoteDeviceApEnable()
        viewModelScope.launch {
            apEnableFlow.emit(1)
        }
    }

    override fun onP2pConnectSuccess() {
        LogUtils.d(TAG, "P2pCallback connect Success")
    }

    override fun onP2pConnectFailed() {
        LogUtils.d(TAG, "P2pCallback connect Failed")
        handleConnectFailed()
    }

    /**
     * Tears down the filter registration and the service binding when the ViewModel goes away, so
     * neither outlives the screen.
     */
    override fun onCleared() {
        Log.d(TAG, "onCleared")
        onUserCancel()
        super.onCleared()
    }

    fun onCancelDismissed() {
        cancelBleConnect()
        onUserCancel()
    }

    fun onCancelConfirmed() {
        cancelBleConnect()
        onUserCancel()
    }

    /**
     * Resets both the dialog service state and connectFlow; it does not cancel the BLE connect
     * itself, which the cancel callbacks do first through cancelBleConnect.
     */
    fun onUserCancel() {
        LogUtils.d(TAG, "onUserCancel")
        alertDialogService?.updateConnectStatus(false)
        alertDialogService?.updatePanelShowStatus(false)
        unRegisterQuickStartFilter()
        unbindAlertDialogService(BackupRestoreApplication.getAppContext())
        viewModelScope.launch {
            connectFlow.emit(DeviceInfoUtils.getInvalidValue())
        }
    }

    /**
     * Only SOCKET_STATE_CONNECTING and SOCKET_STATE_CONNECTED are acted on; null or any other
     * value is just logged.
     */
    fun setSocketConnectionState(socketState: Int?) {
        LogUtils.d(TAG, "setSocketConnectionState state:$socketState")
        if (socketState == SOCKET_STATE_CONNECTED) {
            handleConnectFailed()
        } else if (socketState == SOCKET_STATE_CONNECTING) {
            alertDialogService?.updateConnectStatus(true)
            viewModelScope.launch {
                connectFlow.emit(1)
            }
            // The cost is reported once per connect: startTime is zeroed after reporting, so a
            // repeated CONNECTING state skips this block.
            if (startTime > 0) {
                // For example, startTime 10000 and a current clock of 12500 give "2500"; a
                // negative difference is stored as "0".
                val t = SystemClock.elapsedRealtime() - startTime
                connectTimeCost = if (t < 0) {
                    "0"
                } else {
                    t.toString()
                }
                val params = HashMap<String, String>()
                params["connect_time_cost"] = connectTimeCost
                StatisticsUtils.reportEvent(
                    BackupRestoreApplication.getAppContext(),
                    "quick_setup_connect_time_cost",
                    params
                )
                LogUtils.d(TAG, "QUICK_SETUP_CONNECT_TIME_COST connectTimeCost:$connectTimeCost")
                startTime = 0
            }
        } else {
            LogUtils.d(TAG, "setSocketConnectionState state invalid")
        }
    }

    fun setPanelShowStatus(isShowing: Boolean) {
        LogUtils.d(TAG, "setPanelShowStatus isShowing:$isShowing")
        // Copied into a local so the null check and the call use the same binder.
        val asInterface = alertDialogService
        if (asInterface == null) {
            panelShowing = isShowing
        } else {
            panelShowing = false
            asInterface.updatePanelShowStatus(isShowing)
        }
    }

    fun checkPinCode(code: String?): Boolean {
        LogUtils.d(TAG, "checkPinCode")
        // TextUtils.equals treats two nulls as equal, so a null code matches while pinCode is
        // still null; isQrCodeValid rejects null and empty content first.
        return TextUtils.equals(code, pinCode)
    }

    fun startP2pSwitchAp() {
        LogUtils.d(TAG, "quick setup start p2p switch ap")
        // Set before the IO launch, so any failure callback that arrives during the switch is
        // already suppressed by handleConnectFailed.
        startP2pSwitchAp = true
        viewModelScope.launch(Dispatchers.IO) {
            BleClientManager.getInstance().startP2pSwitchAp()
        }
    }

    fun startConnect(
        device: BluetoothDevice?,
        connectType: Int,
        connVersion: Int,
        newPhoneQuickSetupVersion: Int,
        randomID: String?
    ) {
        LogUtils.d(TAG, "quick setup start connect")
        // The transfer config is set and the filter registered before the connect is launched, so
        // quick setup traffic already meets both once the link is up.
        processor.setTransferConfig(TransferUtils.buildTransferConfig(processor))
        registerQuickStartFilter()
        viewModelScope.launch(Dispatchers.IO) {
            // This ViewModel is handed over in three callback roles, so BLE results, events and
            // P2P results all return to the overrides above.
            BleClientManager.getInstance().connect(
                device,
                this@QuickSetupOldPhoneViewModel,
                connectType,
                this@QuickSetupOldPhoneViewModel,
                connVersion, newPhoneQuickSetupVersion, randomID, this@QuickSetupOldPhoneViewModel
            )
        }
        // Stamped right after the launch; setSocketConnectionState subtracts it to get
        // connectTimeCost.
        startTime = SystemClock.elapsedRealtime()
        connectTimeCost = "0"
    }

    override fun onBleAbandoned() {
        super.onBleAbandoned()
    }

    fun bindAlertDialogService(context: Context?) {
        // The extra marks that the service was started from this flow and not from the other
        // entry.
        val intent = Intent(context, AlertDialogService::class.java)
        intent.putExtra("isEnterFromOAF", false)
        context?.bindService(
            intent, alertDialogConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    fun unbindAlertDialogService(context: Context?) {
        // Guarded by serviceBound, so a second call does nothing; the flag is cleared even when
        // unbindService throws.
        if (serviceBound) {
            try {
                context?.unbindService(alertDialogConnection)
            } catch (e: Throwable) {
                LogUtils.w(TAG, "unbindAlertDialogService e:$e")
            }
            serviceBound = false
        }
    }

    fun cancelBleConnect(isUserCancel: Boolean = false) {
        LogUtils.d(TAG, "cancelBleConnect")
        // Cancel runs before disconnect, in order, on the IO dispatcher; the dialog status below
        // is updated at once, without waiting for them.
        viewModelScope.launch(Dispatchers.IO) {
            BleClientManager.getInstance().cancelConnect(isUserCancel)
            BleClientManager.getInstance().disconnect()
        }
        alertDialogService?.updateConnectStatus(false)
    }

    private fun createProcessor(): PhoneCloneProcessor {
        // The processor is created on first use of the lazy property, with the application context
        // so it does not hold on to an Activity.
        return ProcessorFactory.create(BackupRestoreApplication.getAppContext(), 0)
    }

    fun sendConnectMessage() {
        LogUtils.d(TAG, "sendConnectMessage")
        BleClientManager.getInstance().sendConnectMessage(processor)
    }

    private fun registerQuickStartFilter() {
        // A null filter chain leaves nothing registered.
        val filterChain = processor.getFilterChain()
        if (filterChain != null) {
            LogUtils.d(TAG, "registerQuickStartFilter")
            val key = quickStartFilter.name
            // Removing by the same key first keeps one entry, so calling both initialize and
            // startConnect does not add the filter twice.
            filterChain.remove(key)
            filterChain.addFilter(key, quickStartFilter)
        }
    }

    private fun unRegisterQuickStartFilter() {
        LogUtils.d(TAG, "unRegisterQuickStartFilter")
        val filterChain = processor.getFilterChain()
        filterChain?.remove(quickStartFilter.name)
    }

    private fun handleConnectFailed() {
        if (isP2pSwitchApStarted) {
            LogUtils.d(TAG, "handleConnectFailed is in progress: P2P Switch AP, so return")
            return
        }
        viewModelScope.launch {
            connectFlow.emit(2)
        }
        alertDialogService?.updateConnectStatus(false)
    }

    /**
     * Starts hearing the new phone over the transfer session that already runs (the account
     * screen): its quick setup commands reach [quickStartFilter].
     */
    fun initialize() {
        registerQuickStartFilter()
    }

    /** The new phone's code, read from its screen, is the pin code it sent. */
    fun isQrCodeValid(content: String?): Boolean = !content.isNullOrEmpty() && TextUtils.equals(content, pinCode)

    /** The new phone's code or pin was confirmed: the new phone goes on to check the lock screen. */
    fun onPinCodeVerified(context: Context) {
        LogUtils.d(TAG, "onPinCodeVerified")
        // The payload is the current elapsedRealtime as text.
        processor.send(MessageFactory.createCommandMessage(4005, SystemClock.elapsedRealtime().toString()))
    }

    /** The user leaves the quick setup: the new phone is told, then the connect is cancelled. */
    fun cancelQuickSetup() {
        // Sent before onCancelConfirmed, whose cancel and disconnect run later on the IO
        // dispatcher, so the message is handed to the processor while the link is still up.
        processor.send(MessageFactory.createCommandMessage(4017, SystemClock.elapsedRealtime().toString()))
        onCancelConfirmed()
    }

    companion object {
        const val TAG = "QuickSetupOldPhoneViewModel"

        const val NAVI_DESTINATION_ID = "navi_destination_id"
        const val BLE_STATE_CONNECTING = 1
        const val BLE_STATE_CONNECTED = 2
        /**
         * Matched in setSocketConnectionState; they share the values 1 and 2 with the BLE state
         * constants.
         */
        const val SOCKET_STATE_CONNECTING = 1
        const val SOCKET_STATE_CONNECTED = 2
    }
}
