/*
 * Implements IWifiP2pManagerCompat by forwarding each of its five calls unchanged to an inner
 * implementation, which by default comes from WifiP2pProxyFactory.create(). WifiP2pManagerCompat
 * finds this class through its fully qualified name as a string, so renaming or moving it breaks
 * that lookup. Because every constructor parameter has a default, the class also has a no-argument
 * constructor on the JVM.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pManager
import wificompat.CallRecordInfo
import wificompat.WifiP2pProxyFactory
import java.util.HashMap

/**
 * The factory runs once per instance at construction, and passing an implementation skips it.
 */
class WifiP2pManagerCompatProxy(private val compat: IWifiP2pManagerCompat = WifiP2pProxyFactory.create()): IWifiP2pManagerCompat {
    override fun discoverServices(
        channel: WifiP2pManager.Channel,
        variables: HashMap<String, String>,
        callRecordInfo: CallRecordInfo?
    ) {
        compat.discoverServices(channel, variables, callRecordInfo)
    }

    override fun discoverPeers(channel: Int, listener: WifiP2pManager.ActionListener) {
        compat.discoverPeers(channel, listener)
    }

    override fun connect(
        channel: WifiP2pManager.Channel,
        config: WifiP2pConfig,
        channel1: Int,
        listener: WifiP2pManager.ActionListener
    ) {
        compat.connect(channel, config, channel1, listener)
    }

    override fun createGroup(
        channel: WifiP2pManager.Channel,
        channel1: Int,
        listener: WifiP2pManager.ActionListener
    ) {
        compat.createGroup(channel, channel1, listener)
    }

    override fun connectGatt2(
        flag: Boolean,
        device: BluetoothDevice?,
        callback: BluetoothGattCallback
    ): BluetoothGatt? {
        return compat.connectGatt2(flag, device, callback)
    }
}
