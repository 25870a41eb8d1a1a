/*
 * Adds, on Tiramisu and later, a GATT connection path through OplusBluetoothDevice when the caller
 * asks for it, and otherwise defers to the inherited LE connection. If the wrapped call throws, it
 * retries through the inherited path, and a null device still yields null.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.OplusBluetoothDevice
import android.os.Build
import androidx.annotation.RequiresApi
import com.oplus.backuprestore.common.utils.LogUtils

@RequiresApi(Build.VERSION_CODES.TIRAMISU)
open class WifiP2pManagerCompatVT: WifiP2pManagerCompatVS() {

    @SuppressLint("MissingPermission")
    override fun connectGatt2(useOplusDevice: Boolean, bluetoothDevice: BluetoothDevice?,
                              callback: BluetoothGattCallback): BluetoothGatt? {
        try {
            if (bluetoothDevice != null) {
                if (useOplusDevice) {
                    LogUtils.d(TAG, "connectGatt OplusBluetoothDevice")
                    // Uses the same autoConnect false and LE transport as the inherited path, plus
                    // the wrapper's extra boolean argument.
                    return OplusBluetoothDevice(bluetoothDevice).connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE, true)
                }
                return super.connectGatt2(useOplusDevice, bluetoothDevice, callback)
            }
        } catch (t : Throwable) {
            LogUtils.w(TAG, "connectGatt e:$t")
            return super.connectGatt2(useOplusDevice, bluetoothDevice, callback)
        }
        return null
    }

    companion object {
        const val TAG = "WifiP2pManagerCompatVT"
    }
}
