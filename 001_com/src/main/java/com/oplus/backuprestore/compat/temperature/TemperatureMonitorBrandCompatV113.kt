/*
 * Reads the temperature from a system binder service through a raw transaction. It returns 0f when
 * the service is absent or the call fails.
 */
package com.oplus.backuprestore.compat.temperature

import android.os.Parcel

import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.os.ServiceManagerCompat

class TemperatureMonitorBrandCompatV113 : TemperatureMonitorBrandCompat() {

    companion object {
        private const val TAG = "TemperatureMonitorBrandCompatV113"
    }

    override fun getCurrentTemperature(): Float {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        var temperature = 0f
        try {
            val binder = ServiceManagerCompat.instance.getService("horae")
            // A null binder skips the call, which leaves the result at 0f.
            binder?.let {
                data.writeInterfaceToken("com.oplus.horae.IHoraeService")
                it.transact(17, data, reply, 0)
                temperature = reply.readFloat()
            }
        } catch (e: Exception) {
            Logger.error(TAG, "getCurrentTemperature ${e.message}")
        } finally {
            // Both parcels are recycled in finally, so they go back to the pool even after an
            // exception.
            data.recycle()
            reply.recycle()
        }
        return temperature
    }
}
