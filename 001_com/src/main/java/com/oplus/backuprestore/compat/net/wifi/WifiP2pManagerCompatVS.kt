/*
 * Routes the P2P calls through WifiP2pManagerNative on Android S and later, passing the extra flag
 * or variables that the platform API lacks. connect and createGroup fall back to the VL platform
 * calls when the native call throws, while discoverServices and discoverPeers only log failures.
 * Log lines from a fallback carry the VL tag, because each class resolves TAG from its own
 * companion.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pManager
import android.os.Build
import androidx.annotation.RequiresApi
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.compat.net.wifi.p2p.WifiP2pManagerNative
import wificompat.CallRecordInfo

@RequiresApi(Build.VERSION_CODES.S)
open class WifiP2pManagerCompatVS  : WifiP2pManagerCompatVL () {

    override fun discoverServices(channel: WifiP2pManager.Channel, variables: HashMap<String, String>, listener: CallRecordInfo?) {
        try {
            WifiP2pManagerNative.addPersistentGroup(channel, variables, listener)
        } catch (t : Throwable) {
            LogUtils.w(TAG, "addPersistentGroup exception:${t.message}")
        }
    }

    /**
     * Deletes the persistent group identified by networkId; this method is annotated for Tiramisu
     * even though the class needs only S.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    override fun discoverPeers(networkId: Int, listener: WifiP2pManager.ActionListener) {
        try {
            WifiP2pManagerNative.deletePersistentGroup(networkId, listener)
        } catch (t : Throwable) {
            LogUtils.w(TAG, "deletePersistentGroup exception:${t.message}")
        }
    }

    override fun connect(channel: WifiP2pManager.Channel, config: WifiP2pConfig, flag: Int, listener: WifiP2pManager.ActionListener) {
        try {
            WifiP2pManagerNative.connect(channel, config, flag, listener)
        } catch (t : Throwable) {
            LogUtils.w(TAG, "can not connect! e:${t.message}")
            // Retries without the flag through the platform connect, which catches its own
            // failures.
            super.connect(channel, config, flag, listener)
        }
    }

    override fun createGroup(channel: WifiP2pManager.Channel, flag: Int, listener: WifiP2pManager.ActionListener) {
        try {
            WifiP2pManagerNative.discoverPeers(channel, flag, listener)
        } catch (t : Throwable) {
            LogUtils.w(TAG, "can not discover! e:${t.message}")
            super.createGroup(channel, flag, listener)
        }
    }

    companion object {
        const val TAG = "WifiP2pManagerCompatVS"
    }
}
