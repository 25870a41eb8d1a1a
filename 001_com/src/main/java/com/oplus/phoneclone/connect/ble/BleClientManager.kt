package com.oplus.phoneclone.connect.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.phoneclone.connect.utils.BluetoothUtils
import com.oplus.phoneclone.processor.PhoneCloneProcessor
import java.util.UUID

/**
 * The old phone's Bluetooth LE link to a new phone in quick setup, through Android's GATT client:
 * it connects to the new phone's quick setup service, writes the setup's messages to its message
 * characteristic ([MESSAGE_CONNECT] with this phone's connect settings, [MESSAGE_SWITCH_AP]) and
 * hands the new phone's notifications on as events ([MESSAGE_AP_ENABLED]: its hotspot is on).
 */
@SuppressLint("MissingPermission")
class BleClientManager private constructor() {

    companion object {
        private const val TAG = "BleClientManager"

        /**
         * A new phone without this service and MESSAGE_UUID is dropped in onServicesDiscovered.
         */
        val SERVICE_UUID: UUID = UUID.fromString("7c2b5f98-4719-40b4-869f-6659e1e63b6e")
        val MESSAGE_UUID: UUID = UUID.fromString("297af463-c720-435c-8160-8ef4593770b2")

        const val MESSAGE_CONNECT = "connect"
        const val MESSAGE_SWITCH_AP = "switch_ap"
        const val MESSAGE_AP_ENABLED = "ap_enabled"

        private val sInstance by lazy { BleClientManager() }

        @JvmStatic
        fun getInstance(): BleClientManager = sInstance
    }

    private var gatt: BluetoothGatt? = null
    private var message: BluetoothGattCharacteristic? = null
    private var bleCallback: BleConnectCallback? = null
    private var eventListener: EventListener? = null
    private var p2pCallback: P2pCallback? = null
    /**
     * Joined as type,connVersion,quickSetupVersion,randomId, e.g. "1,2,3,ab12"; a null id leaves
     * it ending in a comma.
     */
    private var connectSettings = ""

    /**
     * Set on the GATT callback thread and read by callers on other threads.
     */
    @Volatile
    private var connected = false

    @Volatile
    private var switchingAp = false

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            LogUtils.i(TAG, "onConnectionStateChange $status $newState")
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // connected is set only after the services are found.
                g.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                g.close()
                // Only the current connection is forgotten; a late drop of an older one must not
                // clear a newer gatt.
                if (gatt == g) gatt = null
                // A drop before the service was found counts as a failed connect, not as a lost
                // link.
                if (!connected) {
                    bleCallback?.onBleConnectFailed()
                    return
                }
                connected = false
                // A drop while the new phone switches to its hotspot fails the switch.
                if (switchingAp) p2pCallback?.onP2pConnectFailed()
                eventListener?.onEventReceived(ConnectEvent(ConnectEvent.TYPE_DISCONNECTED))
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            // Stored even when null, so write then fails instead of using an old characteristic.
            message = g.getService(SERVICE_UUID)?.getCharacteristic(MESSAGE_UUID)
            val characteristic = message
            if (status != BluetoothGatt.GATT_SUCCESS || characteristic == null) {
                LogUtils.w(TAG, "no quick setup service: $status")
                // Leads to STATE_DISCONNECTED with connected false, so bleCallback hears
                // onBleConnectFailed.
                g.disconnect()
                return
            }
            g.setCharacteristicNotification(characteristic, true)
            connected = true
            bleCallback?.onBleConnected()
            eventListener?.onEventReceived(ConnectEvent(ConnectEvent.TYPE_CONNECTED))
        }

        override fun onCharacteristicChanged(g: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            // Messages are UTF-8 text; each one is passed on as TYPE_MESSAGE, ap_enabled also as
            // its own event.
            val text = String(value, Charsets.UTF_8)
            eventListener?.onEventReceived(ConnectEvent(ConnectEvent.TYPE_MESSAGE, text))
            if (text == MESSAGE_AP_ENABLED) {
                eventListener?.onRemoteDeviceApEnable()
                if (switchingAp) p2pCallback?.onP2pConnectSuccess()
                // Cleared even when no switch was pending.
                switchingAp = false
            }
        }
    }

    /**
     * Connects to [device] (the new phone found nearby); [bleCallback] hears whether it worked,
     * [eventListener] what the new phone does next. The connect type, versions and the new phone's
     * random id are what [sendConnectMessage] tells the new phone.
     */
    fun connect(
        device: BluetoothDevice?,
        p2pCallback: P2pCallback,
        connectType: Int,
        eventListener: EventListener,
        connVersion: Int,
        newPhoneQuickSetupVersion: Int,
        randomID: String?,
        bleCallback: BleConnectCallback
    ) {
        // Drops an earlier link and resets connected and switchingAp, so only one gatt exists.
        disconnect()
        this.p2pCallback = p2pCallback
        this.eventListener = eventListener
        this.bleCallback = bleCallback
        connectSettings = "$connectType,$connVersion,$newPhoneQuickSetupVersion,${randomID ?: ""}"
        if (device == null || !BluetoothUtils.getInstance().isBluetoothEnabled()) {
            LogUtils.w(TAG, "connect: no device or Bluetooth off")
            bleCallback.onBleConnectFailed()
            return
        }
        // Direct connect, not auto-connect, over LE.
        gatt = device.connectGatt(BackupRestoreApplication.getAppContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    /** Tells the new phone how this phone connects; not while the transfer session already runs. */
    fun sendConnectMessage(processor: PhoneCloneProcessor) {
        if (processor.isConnected()) {
            LogUtils.d(TAG, "sendConnectMessage: already connected")
            return
        }
        write("$MESSAGE_CONNECT,$connectSettings")
    }

    /** Asks the new phone to turn its hotspot on; the answer comes as [MESSAGE_AP_ENABLED]. */
    fun startP2pSwitchAp() {
        // True only when the write was accepted; otherwise no switch is pending and p2pCallback is
        // not called.
        switchingAp = write(MESSAGE_SWITCH_AP)
    }

    /** Stops a connect that has not finished; a user's cancel is told to the callback. */
    fun cancelConnect(isUserCancel: Boolean) {
        // Does nothing once connected; use disconnect for a finished connect.
        if (connected) return
        gatt?.let {
            it.disconnect()
            it.close()
        }
        gatt = null
        if (isUserCancel) bleCallback?.onBleAbandoned()
    }

    /**
     * Resets all link state so a later connect starts clean; the callbacks stay set.
     */
    fun disconnect() {
        gatt?.let {
            it.disconnect()
            it.close()
        }
        gatt = null
        message = null
        connected = false
        switchingAp = false
    }

    private fun write(text: String): Boolean {
        val g = gatt
        val characteristic = message
        if (g == null || characteristic == null) {
            LogUtils.w(TAG, "write $text: not connected")
            return false
        }
        // SUCCESS means the stack accepted the write, not that the new phone received it.
        return g.writeCharacteristic(characteristic, text.toByteArray(Charsets.UTF_8),
            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothStatusCodes.SUCCESS
    }
}
