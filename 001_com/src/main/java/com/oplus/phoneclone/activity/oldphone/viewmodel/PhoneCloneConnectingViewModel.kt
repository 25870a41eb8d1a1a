/*
 * Starts a delayed connection to an access point and publishes the outcome as a state flow.
 * startConnectDelay waits 1500 ms and then calls connect. connect sets up an auto-connect request
 * on the shared ConnectManager, registers this view model as its callback and starts the attempt.
 * The callbacks write SUCCESS or FAILURE into connectResult and keep connectStatus up to date, and
 * onCleared unregisters the callback.
 */
package com.oplus.phoneclone.activity.oldphone.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import connection.ApInfo
import connection.ConnectCallback
import connection.ConnectParams
import connection.ConnectRequest
import com.oplus.backuprestore.common.extension.DeviceInfoUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.phoneclone.connect.base.ConnectStatus
import com.oplus.phoneclone.connect.manager.ConnectManager
import com.oplus.phoneclone.statistics.wifiEvent.WifiStatisticsManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class PhoneCloneConnectingViewModel : ViewModel(), ConnectCallback {
    companion object {
        const val TAG = "PhoneCloneConnectingViewModel"
        const val DELAY_MS: Long = 1500
        const val SUCCESS = 0
        const val FAILURE = 1
    }

    /**
     * Holds the last outcome, SUCCESS or FAILURE, and starts at DeviceInfoUtils' invalid value;
     * because it is a StateFlow, emitting the same code twice in a row is not delivered a second
     * time.
     */
    val connectResult = MutableStateFlow(DeviceInfoUtils.getInvalidValue())
    var connectStatus = ConnectStatus.INIT

    fun startConnectDelay(apInfo: ApInfo, is5GAp: Boolean) {
        viewModelScope.launch {
            delay(DELAY_MS)
            connect(apInfo, is5GAp)
        }
    }

    override fun onConnectSuccess(status: ConnectStatus) {
        LogUtils.i(TAG, "onConnectSuccess $status")
        // Only SOCKET_CONNECTED counts as success; any other status passed here is just logged and
        // leaves connectResult unchanged.
        if (status == ConnectStatus.SOCKET_CONNECTED) {
            connectStatus = ConnectStatus.INIT
            viewModelScope.launch {
                connectResult.emit(SUCCESS)
            }
        }
    }

    override fun onConnectFailed(status: ConnectStatus) {
        LogUtils.i(TAG, "onConnectFailed $status")
        // statistics event id for a failed connection
        WifiStatisticsManager.getInstance()
            .recordEvent(391)
        ConnectManager.getInstance().disconnect()
        // Keeps the failing status until a later socket connection resets it to INIT.
        connectStatus = status
        viewModelScope.launch {
            connectResult.emit(FAILURE)
        }
    }

    override fun onCleared() {
        super.onCleared()
        LogUtils.i(TAG, "onCleared")
        ConnectManager.getInstance().removeConnectCallback(this)
    }

    fun connect(apInfo: ApInfo, is5GAp: Boolean) {
        val connectParams = ConnectParams()

        if (is5GAp) {
            // Only 5G access points force a reconnect; other access points use default parameters.
            connectParams.setForceReconnect(true)
        }

        // The same params object goes into both the request and the connect call, and the callback
        // is registered before connect starts, so results from this attempt reach this view model.
        ConnectManager.getInstance().setConnectRequest(
            ConnectRequest.Builder()
                .setConnectParams(connectParams)
                .setAutoConnect(true)
                .build()
        )
            .addConnectCallback(this)
            .connect(apInfo, false, connectParams)
    }

}
