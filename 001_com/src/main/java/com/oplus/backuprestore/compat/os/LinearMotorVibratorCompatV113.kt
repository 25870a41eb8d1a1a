/*
 * Drives the linear motor vibrator. At construction it reads the app context, checks a feature
 * flag and looks up the system service. vibrate plays a waveform effect only when both the feature
 * and the service are present, and otherwise just logs a warning.
 */
package com.oplus.backuprestore.compat.os

import android.annotation.SuppressLint
import android.content.Context
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.os.LinearmotorVibrator
import com.oplus.os.WaveformEffect

class LinearMotorVibratorCompatV113 : ILinearMotorVibratorCompat {

    companion object {
        private const val TAG = "LinearMotorVibratorCompatV113"
    }

    private val context: Context
    /**
     * Read once in init, so a later change to the feature is not seen.
     */
    private val vibratorFeatureEnabled: Boolean
    @SuppressLint("WrongConstant")
    private var vibrator: LinearmotorVibrator? = null

    init {
        context = SdkCompatO2OSApplication.appContext
        vibratorFeatureEnabled =
            OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.vibrator_lmvibrator")
        // The as? cast leaves vibrator null when the service is missing or of another type, and
        // vibrate then logs instead of vibrating.
        vibrator = context.getSystemService("linearmotor") as? LinearmotorVibrator
    }

    override fun vibrate() {
        if (vibratorFeatureEnabled) {
            vibrator?.apply {
                vibrate(WaveformEffect.Builder().setEffectType(2).build())
            } ?: LogUtils.w(TAG, "get linearMotorVibrator service fail in R")
        } else {
            LogUtils.w(TAG, "not support linearMotorVibrator")
        }
    }
    override fun stopVibration() {}
}
