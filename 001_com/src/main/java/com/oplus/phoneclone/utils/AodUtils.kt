package com.oplus.phoneclone.utils

import com.oplus.backuprestore.common.utils.LogUtils
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.phoneclone.feature.AodFeature
import com.oplus.phoneclone.feature.FeatureConfig
import com.oplus.phoneclone.romupdate.PhoneCloneFeatureConfig

object AodUtils {
    private const val TAG = "AODUtils"

    internal const val NOT_SUPPORTED = -1

    const val FEATURE_TYPE_FIRST = 0

    const val FEATURE_TYPE_SECOND = 1

    /**
     * Volatile so a change from one thread is seen by readers on others; it starts enabled.
     */
    @Volatile
    private var aodEnabled = true

    /**
     * Lower of the two AOD feature versions; falls back to 0,
     * or [NOT_SUPPORTED] when the rest config does not support AOD.
     */
    @JvmStatic
    fun getMinFeatureVersion(): Int {
        val feature = AodFeature
        // A missing feature or null value gives null here; a non-numeric value throws
        // NumberFormatException from toInt.
        val feature0Version = FeatureConfig.getFeature(FEATURE_TYPE_FIRST, feature.javaClass.simpleName)?.value?.toInt()
        val feature1Version = FeatureConfig.getFeature(FEATURE_TYPE_SECOND, feature.javaClass.simpleName)?.value?.toInt()
        // Both feature versions are needed for the minimum; if either is missing the result
        // depends only on local rest support.
        return if (feature0Version != null && feature1Version != null) {
            minOf(feature0Version, feature1Version)
        } else if (!isSupportRest()) {
            NOT_SUPPORTED
        } else {
            0
        }
    }

    @JvmStatic
    fun isAodEnabled() = aodEnabled

    /**
     * get local AOD support status
     * @return AOD support status
     */
    @JvmStatic
    fun isSupportRest(): Boolean {
        return PhoneCloneFeatureConfig.getSupportRest(BackupRestoreApplication.getAppContext())
    }

    /**
     * get AOD support status
     * @return AOD support status
     */
    @JvmStatic
    fun isSupportAod(): Boolean {
        val restSelfSupport = isSupportRest()
        val restSDualSupport = isDualSupport()
        LogUtils.d(TAG, "isSupportAOD restSelfSupport $restSelfSupport restDualSupport $restSDualSupport")
        // True when either this device supports rest or the feature config has AodFeature.
        return (restSelfSupport || restSDualSupport)
    }


    /**
     * get is dual device AOD support status
     * @return AOD support status
     */
    @JvmStatic
    fun isDualSupport(): Boolean {
        return FeatureConfig.hasFeature(AodFeature)
    }

    /**
     * enable AOD
     */
    @JvmStatic
    fun enableAod() {
        setAodEnabled(true)
    }

    /**
     * set aod status
     */
    @JvmStatic
    fun setAodEnabled(enabled: Boolean) {
        if (aodEnabled != enabled) {
            aodEnabled = enabled
        }
    }
}
