/*
 * Exposes one shared IWifiP2pManagerCompat and forwards all of its Wi-Fi P2P and Bluetooth GATT
 * calls, unchanged, to a proxy. The proxy is created by reflection from the
 * WifiP2pManagerCompatProxy class name, so this class refers to it only by that string. Callers
 * use the static instance, and the constructor only wraps whatever proxy it is given.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pManager
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import wificompat.CallRecordInfo
import java.util.HashMap

class WifiP2pManagerCompat(private val proxy: IWifiP2pManagerCompat) : IWifiP2pManagerCompat {
    companion object {
        @JvmStatic
        val instance: WifiP2pManagerCompat
            get() = Holder.instance
    }

    /**
     * As a Kotlin object, Holder is initialized on the first read of instance, so the reflective
     * creation runs once and lazily. A class that cannot be created or cast fails at that first
     * access.
     */
    private object Holder {
        val proxy: IWifiP2pManagerCompat = ReflectClassNameInstance.newInstance(
            "com.oplus.backuprestore.compat.net.wifi.WifiP2pManagerCompatProxy"
        ) as IWifiP2pManagerCompat
        val instance = WifiP2pManagerCompat(proxy)
    }

    override fun discoverServices(
        channel: WifiP2pManager.Channel,
        variables: HashMap<String, String>,
        callRecordInfo: CallRecordInfo?
    ) {
        proxy.discoverServices(channel, variables, callRecordInfo)
    }

    override fun discoverPeers(channel: Int, listener: WifiP2pManager.ActionListener) {
        proxy.discoverPeers(channel, listener)
    }

    override fun connect(
        channel: WifiP2pManager.Channel,
        config: WifiP2pConfig,
        channel1: Int,
        listener: WifiP2pManager.ActionListener
    ) {
        proxy.connect(channel, config, channel1, listener)
    }

    override fun createGroup(
        channel: WifiP2pManager.Channel,
        channel1: Int,
        listener: WifiP2pManager.ActionListener
    ) {
        proxy.createGroup(channel, channel1, listener)
    }

    override fun connectGatt2(
        flag: Boolean,
        device: BluetoothDevice?,
        callback: BluetoothGattCallback
    ): BluetoothGatt? {
        return proxy.connectGatt2(flag, device, callback)
    }
}
