/*
 * Exposes network listening, a connectivity check and starting and stopping tethering through one
 * process-wide instance that forwards each call unchanged to a proxy implementing
 * IConnectivityManagerCompat. The proxy is created from a class name held as a string in the
 * private Holder, so callers work only with this class and its nested types. convertNetworkType
 * translates the network library's types into this class's own NetworkType.
 */
package com.oplus.backuprestore.compat.net

import android.os.Handler

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.networklib.NetworkMonitor

import kotlin.jvm.JvmStatic

class ConnectivityManagerCompat(private val proxy: IConnectivityManagerCompat) :
    IConnectivityManagerCompat {
    companion object {
        @Suppress("ktlint:standard:property-naming")
        const val TETHERING_TYPE_WIFI = 0

        @Suppress("ktlint:standard:property-naming")
        const val TETHERING_TYPE_USB = 1

        @Suppress("ktlint:standard:property-naming")
        const val TETHERING_TYPE_BLUETOOTH = 2

        @JvmStatic
        fun getInstance(): ConnectivityManagerCompat {
            return Holder.getInstance()
        }

        @JvmStatic
        fun convertNetworkType(type: NetworkMonitor.NetworkType): NetworkType {
            return when (type) {
                NetworkMonitor.NetworkType.NO_NETWORK -> NetworkType.NO_NETWORK
                NetworkMonitor.NetworkType.WIFI -> NetworkType.WIFI
                NetworkMonitor.NetworkType.MOBILE -> NetworkType.MOBILE
                NetworkMonitor.NetworkType.OTHER -> NetworkType.OTHER
            }
        }
    }

    private object Holder {
        /**
         * If the object created for this class name does not implement IConnectivityManagerCompat,
         * the cast throws and Holder, and with it getInstance, fails to initialize.
         */
        private val proxy =
            ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.net.ConnectivityManagerCompatProxy") as IConnectivityManagerCompat

        private val instance: ConnectivityManagerCompat = ConnectivityManagerCompat(proxy)

        fun getInstance(): ConnectivityManagerCompat {
            return instance
        }

        @Suppress("unused")
        fun getProxy(): IConnectivityManagerCompat {
            return proxy
        }
    }

    override fun addListener(listener: NetworkStateListener) {
        proxy.addListener(listener)
    }

    override fun removeListener(listener: NetworkStateListener) {
        proxy.removeListener(listener)
    }

    override fun startTetheringWithoutHandler(
        type: Int,
        showProvisioningUi: Boolean,
        callback: TetheringCallback?,
    ) {
        proxy.startTetheringWithoutHandler(type, showProvisioningUi, callback)
    }

    override fun startTethering2(
        type: Int,
        showProvisioningUi: Boolean,
        callback: TetheringCallback?,
        handler: Handler?,
    ) {
        proxy.startTethering2(type, showProvisioningUi, callback, handler)
    }

    override fun isNetworkConnected(): Boolean {
        return proxy.isNetworkConnected()
    }

    override fun stopTethering2(type: Int) {
        proxy.stopTethering2(type)
    }

    enum class NetworkType {
        NO_NETWORK,
        WIFI,
        MOBILE,
        OTHER,
    }

    /**
     * Declared as a fun interface so Kotlin callers can pass a lambda to addListener.
     */
    fun interface NetworkStateListener {
        fun onNetworkTypeChanged(state: NetworkType)
    }

    interface TetheringCallback {
        fun onTetheringStarted()

        fun onTetheringFailed()
    }
}
