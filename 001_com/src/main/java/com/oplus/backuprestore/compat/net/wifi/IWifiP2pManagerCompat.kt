/*
 * Declares Wi-Fi Direct operations for service discovery, peer discovery, connecting and group
 * creation, plus a Bluetooth GATT connection, as a contract that can be created by class name
 * through ReflectClassNameInstance. Callers supply the platform WifiP2pManager channel and
 * listeners, through which results come back.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pManager
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import wificompat.CallRecordInfo

interface IWifiP2pManagerCompat : ReflectClassNameInstance {
    fun discoverServices(mChannel: WifiP2pManager.Channel, parmeters: HashMap<String, String>, mServiceListener: CallRecordInfo?)
    fun discoverPeers(mTimeoutForPeerDiscovery: Int, listener: WifiP2pManager.ActionListener)
    fun connect(channel: WifiP2pManager.Channel, config: WifiP2pConfig, value: Int, listener: WifiP2pManager.ActionListener)
    fun createGroup(mChannel: WifiP2pManager.Channel, configuNetId: Int, connectCallBack: WifiP2pManager.ActionListener)
    /**
     * The result is nullable, so callers must check it before using the BluetoothGatt.
     */
    fun connectGatt2(autoConnect: Boolean, device: BluetoothDevice?, gattCallback: BluetoothGattCallback): BluetoothGatt?
}
