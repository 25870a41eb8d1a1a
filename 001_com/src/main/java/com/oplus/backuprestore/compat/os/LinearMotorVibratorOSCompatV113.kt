/*
 * Vibrates through the linearmotor system service, but only when the feature flag is present. Both
 * the feature check and the service lookup run once at construction, so vibrate only reads cached
 * values.
 */
package com.oplus.backuprestore.compat.os

import android.content.Context
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.OSO2OSApplication
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.os.LinearmotorVibrator
import com.oplus.os.WaveformEffect

class LinearMotorVibratorOSCompatV113 : LinearMotorVibratorOSCompat() {
    companion object {
        private const val TAG = "LinearMotorVibratorOSCompatV113"
    }

    private val context: Context = OSO2OSApplication.appContext

    private val hasLinearMotorFeature =
        OplusFeatureConfigManager.getInstance()
            .hasFeature("oplus.software.vibrator_lmvibrator")

    private var linearMotorVibrator: LinearmotorVibrator? = null

    /**
     * If the service is missing or of another type, the safe cast yields null. vibrate then logs
     * the failure instead of acting.
     */
    init {
        // 在初始化block中安全地初始化linearMotorVibrator
        linearMotorVibrator = context.getSystemService("linearmotor") as? LinearmotorVibrator
    }

    override fun vibrate() {
        if (hasLinearMotorFeature) {
            linearMotorVibrator?.let {
                // A new waveform effect is built on every call rather than cached.
                it.vibrate(WaveformEffect.Builder().setEffectType(2).build())
            } ?: Logger.d(TAG, "get linearMotorVibrator service fail in R")
        } else {
            Logger.d(TAG, "not support linearMotorVibrator")
        }
    }
}
