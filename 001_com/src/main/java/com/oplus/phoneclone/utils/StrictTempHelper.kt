/*
 * Throttles transfers on devices that run hot. Models listed in strictModels and fold devices
 * count as strict, and for them isTempOverHeat reports whether a cached temperature is at or above
 * OVERHEAT_WARN_TEMP. Fold devices whose total transfer size exceeded the threshold also go
 * through isSendOverHeat, which sets the send wait delay that getSendWaitDelay reads back. Both
 * checks read the sensor at most once per TEMP_CHECK_INTERVAL_MS and otherwise reuse results
 * stored in shared mutable fields. resetState clears those fields between sessions.
 */
package com.oplus.phoneclone.utils

import android.os.Build
import android.os.SystemClock
import calc.FloatCalc
import com.oplus.backuprestore.common.utils.DeviceUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.temperature.TemperatureMonitorCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

object StrictTempHelper {
    const val OVERHEAT_TEMP = 43f

    const val OVERHEAT_WARN_TEMP = 41f

    const val TEMP_CHECK_INTERVAL_MS = 10000L

    const val SEND_WAIT_STEP_MS = 100L

    const val FOLD_DEVICE_SIZE_THRESHOLD = 200000000000L

    var lastOverHeatTemp = 0f
    var sendWaitTime: Long = 0
    var lastCheckTime = 0L
    var overHeat = false
    var foldDevice = false

    var lastTempCheckTime = 0L
    var currentTemp = 0.0f

    var strictModels = arrayOf(
        "PDNM00",
        "PDNT00",
        "CPH2089",
        "PDPM00",
        "PDPT00",
        "CPH2091",
        "PDYM20",
        "PDYT20",
        "PDYM10",
        "CPH2161",
        "PDRM00",
        "CPH2207",
        "PDSM00",
        "PDST00",
        "CPH2201",
        "PEGM00",
        "PEGT00",
        "CPH2145",
        "CPH2159",
        "PEAM00",
        "PEAT00",
    )

    var TAG = "StrictTempHelper"

    /**
     * Evaluated once, on first access, so later edits to strictModels are not seen.
     */
    private val modelCheck by lazy {
        isStrictTempModel()
    }

    @JvmStatic
    fun init(){
        //用于触发代码块的执行
    }

    /**
     * Sets foldDevice back to false, so logTotalTransferSize must be called again before
     * isSendOverHeat can return true.
     */
    fun resetState() {
        lastOverHeatTemp = 0f
        sendWaitTime = 0
        lastCheckTime = 0
        currentTemp = 0f
        lastTempCheckTime = 0
        foldDevice = false
        overHeat = false
    }

    // 设置数据总量 判断是否超过指定阈值
    fun logTotalTransferSize(totalTransferSize: Long) {
        // This only ever sets foldDevice to true. A later, smaller size does not clear it; only
        // resetState does.
        if (totalTransferSize > FOLD_DEVICE_SIZE_THRESHOLD && DeviceUtilCompat.getInstance().isFoldDevice) {
            foldDevice = true
        }
        LogUtils.d(
            TAG,
            "setTotalTransferSize:${totalTransferSize}" +
                " isFoldDevice:${DeviceUtilCompat.getInstance().isFoldDevice} $foldDevice"
        )
    }

    // 传输前判断手机是否过热
    @JvmStatic
    fun isTempOverHeat(): Boolean {
        if (!DeviceUtils.isTempCheckEnabled() || !isStrictTempControl()) {
            return false
        } else {
            val now = SystemClock.elapsedRealtime()
            // After resetState, lastTempCheckTime is 0, so the next call reads the sensor unless
            // less than 10 s have passed since boot.
            if (now - lastTempCheckTime > TEMP_CHECK_INTERVAL_MS) {
                currentTemp = TemperatureMonitorCompat.getInstance().getTemperature()
                lastTempCheckTime = now
            }
            return currentTemp >= OVERHEAT_WARN_TEMP
        }
    }

    @JvmStatic
    fun getSendWaitDelay() = sendWaitTime

    // 对于折叠屏 在发送前做温度判断
    @JvmStatic
    fun isSendOverHeat(): Boolean {
        if (!foldDevice) {
            return false
        }
        val now = SystemClock.elapsedRealtime()
        // Within 10 s of the last sensor read, the previous verdict is returned unchanged.
        if (now - lastCheckTime < TEMP_CHECK_INTERVAL_MS) {
            return overHeat
        }
        lastCheckTime = now
        val currentTemp = TemperatureMonitorCompat.getInstance().getTemperature()
        if (currentTemp > OVERHEAT_TEMP) {
            lastOverHeatTemp = currentTemp
            // The bounded excess over OVERHEAT_TEMP is truncated by toInt and then multiplied by
            // SEND_WAIT_STEP_MS, so the delay is always a whole multiple of 100 ms.
            val curWaitTime = FloatCalc.bound(1.0f, currentTemp - OVERHEAT_TEMP).toInt() * SEND_WAIT_STEP_MS
            sendWaitTime = curWaitTime
            LogUtils.d(
                TAG,
                "isSendOverHeat  sendFileOverHeadWaitTime $curWaitTime"
            )
            overHeat = true
        } else {
            // sendWaitTime is left as it is when the device cools; only resetState sets it back to
            // zero.
            overHeat = false
        }
        return overHeat
    }

    @JvmStatic
    fun isStrictTempControl(): Boolean {
        return modelCheck
    }
    @JvmStatic
    private fun isStrictTempModel(): Boolean {
        return if (Build.MODEL in strictModels ||
            DeviceUtilCompat.getInstance().isFoldDevice
        ) {
            LogUtils.d(TAG, "getStrictTempControl true")
            true
        } else {
            LogUtils.d(TAG, "getStrictTempControl false")
            false
        }
    }
}
