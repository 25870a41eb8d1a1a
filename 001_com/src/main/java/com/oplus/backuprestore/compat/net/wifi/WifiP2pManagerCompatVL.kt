/*
 * Wraps Wi-Fi P2P and Bluetooth LE calls behind IWifiP2pManagerCompat at the oldest supported
 * level, and is the fallback that the VS and VT subclasses reach through super. The application
 * context is fetched lazily and used during construction to obtain the platform WifiP2pManager.
 * Each call catches any Throwable and only logs it, so failures never reach the caller as
 * exceptions.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pManager
import android.os.Build
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import wificompat.CallRecordInfo

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
open class WifiP2pManagerCompatVL : IWifiP2pManagerCompat {
    private val contextLazy: Context by lazy {
        getApplicationContext()
    }
    /**
     * Must stay below contextLazy: the context getter reads contextLazy, so if this initializer
     * ran first the delegate field would still be null.
     */
    private val wifiP2pManager = context.getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager

    /**
     * Ignores all of its arguments and only logs a warning; the VS subclass supplies a working
     * version.
     */
    override fun discoverServices(channel: WifiP2pManager.Channel, variables: HashMap<String, String>, listener: CallRecordInfo?) {
        LogUtils.w(TAG, "addPersistentGroup not support")
    }

    override fun discoverPeers(networkId: Int, listener: WifiP2pManager.ActionListener) {
        LogUtils.w(TAG, "deletePersistentGroup not support")
    }

    /**
     * The flag is ignored here because the platform connect takes no such parameter; if the call
     * throws, nothing is reported to the listener.
     */
    override fun connect(channel: WifiP2pManager.Channel, config: WifiP2pConfig, flag: Int,
                         listener: WifiP2pManager.ActionListener) {
        try {
            wifiP2pManager.connect(channel, config, listener)
        } catch (t : Throwable) {
            LogUtils.w(TAG, "can not connect! e:${t.message}")
        }

    }

    /**
     * Starts peer discovery through the platform manager and ignores the flag.
     */
    override fun createGroup(channel: WifiP2pManager.Channel, flag: Int,
                             listener: WifiP2pManager.ActionListener) {
        try {
            wifiP2pManager.discoverPeers(channel, listener)
        } catch (t : Throwable) {
            LogUtils.w(TAG, "can not discover! e:${t.message}")
        }
    }

    /**
     * Returns null when the device is null or the call throws; useOplusDevice is ignored, and
     * autoConnect is false with LE transport.
     */
    @SuppressLint("MissingPermission")
    override fun connectGatt2(useOplusDevice: Boolean, bluetoothDevice: BluetoothDevice?,
                              callback: BluetoothGattCallback): BluetoothGatt? {
        try {
            if (bluetoothDevice != null) {
                LogUtils.d(TAG, "connectGatt BluetoothDevice")
                return bluetoothDevice.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)
            }
        } catch (t: Throwable) {
            LogUtils.w(TAG, "connectGatt e:$t")
        }
        return null
    }

    companion object {
        const val TAG = "WifiP2pManagerCompatVL"
        private fun getApplicationContext(): Context {
            return SdkCompatO2OSApplication.appContext
        }
    }

    val wifiManager : WifiP2pManager
        get() = wifiP2pManager

    val context : Context
        get() {
            return contextLazy
        }
}
