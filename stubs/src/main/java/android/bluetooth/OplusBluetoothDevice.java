// Stand-in for the vendor framework's android.bluetooth.OplusBluetoothDevice: GATT connection to a
// device, handed on to android.bluetooth.BluetoothDevice.
package android.bluetooth;

import android.content.Context;

public class OplusBluetoothDevice {
    private final BluetoothDevice mDevice;

    public OplusBluetoothDevice(BluetoothDevice device) {
        mDevice = device;
    }

    /**
     * Connects to the device's GATT server over [transport]; the last flag selects the vendor's own
     * connection tuning, which the platform call does not have.
     */
    public BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback,
            int transport, boolean vendorOptimized) {
        return mDevice.connectGatt(context, autoConnect, callback, transport);
    }
}
