/*
 * Asks the horae system service for a temperature with a raw binder transaction and reads a float
 * from the reply. It returns 0f when the service is absent or the call throws.
 */
package com.oplus.backuprestore.compat.temperature

import android.os.IBinder
import android.os.Parcel
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.os.ServiceManagerCompat

/**
 * 通过 Horae 系统服务获取温度
 */
class TemperatureMonitorCompatV113 : ITemperatureMonitorCompat {
    companion object {
        private const val TAG = "TemperatureMonitorCompatV113"
        private const val DESCRIPTOR = "com.oplus.horae.IHoraeService"
    }

    override fun getTemperature(): Float {
        // Both parcels are recycled in the finally block, so they are released on every path,
        // including exceptions.
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        // Stays 0f unless a reply is read, so a null binder and a caught exception both give 0f.
        var result = 0f
        try {
            val serviceBinder: IBinder? = ServiceManagerCompat.getInstance().getService("horae")
            if (serviceBinder != null) {
                // The interface token is written before the transaction so the service can check
                // the descriptor.
                data.writeInterfaceToken(DESCRIPTOR)
                serviceBinder.transact(17, data, reply, 0)
                result = reply.readFloat()
            }
        } catch (e: Exception) {
            LogUtils.w(TAG, "getCurrentTemperature ${e.message}")
        } finally {
            data.recycle()
            reply.recycle()
        }
        return result
    }
}
