/*
 * Decides whether code book plugin features may be used during cloning.
 * isCodeBookAutoSetLockSupported requires three conditions: matching CodeBookFeature values from
 * two FeatureConfig lookups, a paired OS version of at least 23, and the PhoneCloneFeatureConfig
 * auto-lock switch. isCodeBookPasswordFreeSupported accepts only the plugin with uniqueID 1090 and
 * compares its version with the configured minimum. Every call reads current configuration and
 * device data; nothing is cached, and each decision is logged.
 */
package com.oplus.phoneclone.utils

import com.ixlalor.backup.sdk.v2.host.SimplePluginInfo
import com.ixlalor.backuprestore.BackupRestoreApplication as BaseApplication
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.foundation.utils.DeviceBrandHelper
import com.oplus.phoneclone.feature.CodeBookFeature
import com.oplus.phoneclone.feature.FeatureConfig
import com.oplus.phoneclone.romupdate.PhoneCloneFeatureConfig

/**
 * 用来约束码本功能使用场景和版本的工具类
 */
object CodeBookUtil {
    private const val TAG: String = "CodeBookUtil"

    /**
     * 是否支持app安装设置自动设置码本锁功能
     * (配对设备版本需要是23及以上、feature 两份配置取值一致、码本支持自动设锁)
     *
     * @return 是否支持
     */
    @JvmStatic
    val isCodeBookAutoSetLockSupported: Boolean
        get() {
            // The feature is looked up by CodeBookFeature's simple class name under indexes 0 and
            // 1, and only equal values pass.
            val isSupportedFeature: Boolean = FeatureConfig.getFeature(0, CodeBookFeature.javaClass.getSimpleName())?.value == FeatureConfig.getFeature(1, CodeBookFeature.javaClass.getSimpleName())?.value

            // 配对设备版本需不低于 23
            val supportAndroidVersion: Boolean = DeviceBrandHelper.getPairedVersion().getOsVersion() >= 23
            val supportCodeBook: Boolean = PhoneCloneFeatureConfig.isSupportCodeBookAutoSetLock(BaseApplication.getAppContext())
            LogUtils.i(TAG, "supportCodeBookAutoSetLock $isSupportedFeature, $supportAndroidVersion, $supportCodeBook")
            // All three checks must hold; any single false disables auto set lock.
            return isSupportedFeature && supportAndroidVersion && supportCodeBook
        }

    /**
     * 是否支持码本在设备没有锁屏密码时，也可以完成安装/恢复等操作（免锁屏密码）
     *
     * @param pluginInfo 码本信息，如果pluginInfo为null，则返回false，默认认定为不支持，执行原逻辑
     * @return 是否支持
     */
    @JvmStatic
    fun isCodeBookPasswordFreeSupported(pluginInfo: SimplePluginInfo?): Boolean {
        // A null pluginInfo or null uniqueID skips to false, as does any other plugin id.
        if (pluginInfo?.uniqueID != null && 1090 == pluginInfo.uniqueID.toInt()) {
            val pluginPackageInfo: CodeBookConfig = PhoneCloneFeatureConfig.getCodeBookConfig(BaseApplication.getAppContext())
            val supportPasswordFree: Boolean = pluginPackageInfo.isPasswordFree()
            // For example, a paired plugin version of 5 against a configured minVersion of 6 gives
            // false even when password-free is enabled.
            val supportVersion: Boolean = pluginInfo.version >= pluginPackageInfo.minVersion()
            LogUtils.i(TAG, "supportCodeBookPasswordFree paired plugin version: " + pluginInfo.version + ", " + supportPasswordFree + ",  " + supportVersion)
            return supportPasswordFree && supportVersion
        } else {
            LogUtils.i(TAG, "supportCodeBookPasswordFree not code book plugin return false")
        }
        return false
    }
}
