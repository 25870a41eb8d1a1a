package com.oplus.bootguide.newphone.viewmodel

import android.view.View
import androidx.lifecycle.ViewModel
import com.oplus.backuprestore.common.utils.LogUtils
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The new phone's side of the setup-wizard quick setup: the close button of the page, how the
 * old phone reached it (1 over Bluetooth LE, else by the QR code) and requests to redraw the code.
 */
class QuickSetupNewPhoneViewModel : ViewModel() {

    companion object {
        private const val TAG = "QuickSetupNewPhoneViewModel"
    }

    private val _refreshQrCodeEvent = MutableSharedFlow<Int>(extraBufferCapacity = 1)

    /** Old-phone types whose QR code must be drawn again. */
    val refreshQrCodeEvent: SharedFlow<Int> = _refreshQrCodeEvent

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
}
