/*
 * Decides which backup and restore plugins to exclude or filter, matching plugins by their string
 * unique ID. isExcludedPlugin and isUnsupportedPlugin look only at the local device.
 * shouldFilterPlugin compares this device with DeviceBrandHelper's paired version and with the new
 * phone's plugin list. fixPackageName rewrites a plugin's package name in place for a few IDs, and
 * returnHomeAfterBackup sends the user to the home screen after a successful backup.
 */
package com.oplus.foundation.utils

import android.content.Context
import android.content.Intent
import android.os.Build
import brand.BrandCompatFactory
import com.ixlalor.backup.sdk.v2.host.PluginInfo
import com.ixlalor.backup.sdk.v2.host.SimplePluginInfo
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.OSCompatBase
import com.oplus.backuprestore.compat.constant.ConstantCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object PluginFilter {
    private const val LOG_TAG = "PluginFilter"

    @JvmStatic
    fun isExcludedPlugin(pluginInfo: PluginInfo): Boolean {
        // ID "1390" is excluded on every device. Other IDs fall through to the overseas check, so
        // "880", for example, is excluded only on an overseas build.
        if (pluginInfo.uniqueID == "1390") {
            return true
        }
        if (isExcludedOverseas(pluginInfo)) {
            return true
        }
        return false
    }

    /**
     * 插件在当前设备上是否不受支持
     */
    @JvmStatic
    fun isUnsupportedPlugin(uniqueId: Int): Boolean {
        // True only when the device restricts plugins and BrandCompatFactory does not support this
        // ID, so an unrestricted device never reports a plugin as unsupported.
        return DeviceUtilCompat.getInstance().isPluginRestricted() && !BrandCompatFactory.isSupported(uniqueId)
    }

    /**
     * 海外版本需要把这部分插件选项去掉
     */
    @JvmStatic
    fun isExcludedOverseas(pluginInfo: PluginInfo): Boolean {
        if (!DeviceUtilCompat.getInstance().isOverseaVersion()) {
            return false
        }
        if (pluginInfo.uniqueID.equals("880")) {
            return true
        }
        return false
    }
    /**
     * 备份完成后退回Launcher
     */
    @JvmStatic
    fun returnHomeAfterBackup(success: Boolean, context: Context) {
        if (success) {
            // Runs on GlobalScope, so the caller going away does not cancel it. After 100 ms it
            // starts the home screen with FLAG_ACTIVITY_NEW_TASK, which lets a non-Activity
            // context start it. A failed backup does nothing.
            GlobalScope.launch {
                delay(100)
                val intent = Intent(Intent.ACTION_MAIN)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addCategory(Intent.CATEGORY_HOME)
                context.startActivity(intent)
            }
        }
    }

    /**
     * 返回选中插件列表是否有桌面插件
     */
    @JvmStatic
    fun hasLauncherPlugin(pluginList: List<String>?): Boolean {
        // A null list counts as having no such plugin.
        return pluginList?.contains("818006") ?: false
    }

    /**
     * 特殊逻辑
     * 将插件的包名更改
     */
    @JvmStatic
    fun fixPackageName(info: PluginInfo?) {
        info?.let {
            // The ID is parsed as an Int here, so a non-numeric unique ID throws
            // NumberFormatException. A null info is ignored.
            when (it.uniqueID.toInt()) {
                8 -> { //日历
                    if (OSVersionCompat.getInstance().isOs12OrLater()) {
                        // 包名保持不变
                        it.packageName
                    }
                }

                // IDs 352 and 818006 get LAUNCHER_PACKAGE only while the launcher is enabled.
                // Otherwise, like every ID not rewritten below, their package name is left
                // untouched.
                352, 818006 -> {
                    if (OSCompatBase.getInstance().isLauncherEnabled()) {
                        it.packageName = LAUNCHER_PACKAGE
                    } else {
                        it.packageName
                    }
                }

                818005 -> {
                    it.packageName = NOTE_PACKAGE
                }

                818010 -> {
                    it.packageName = SETTINGS_PACKAGE
                }
            }
        }
    }

    private const val LAUNCHER_PACKAGE = "net.oneplus.launcher"
    private const val NOTE_PACKAGE = "com.ixlalor.note"
    private const val SETTINGS_PACKAGE = "com.android.settings"
    private const val CALENDAR_PACKAGE = "com.ixlalor.calendar"

    /**
     * 判断插件是否需要过滤, 不兼容返回true, 兼容返回false
     */
    @JvmStatic
    fun shouldFilterPlugin(
        pluginInfo: PluginInfo,
        newPhonePluginInfos: List<SimplePluginInfo>
    ): Boolean {
        // True means the plugin must be filtered. Every branch below only ever sets it to true, so
        // the result is false unless one check matches.
        var checkItemCaseOfCalendar = false
        if ("352" == pluginInfo.uniqueID) {
            // Filtered when the paired phone's Android SDK is below R: a paired SDK of 29 gives
            // true, while 30 gives false.
            if (DeviceBrandHelper.getPairedVersion().getAndroidVersion() < Build.VERSION_CODES.R) {
                checkItemCaseOfCalendar = true
            }
        } else if ("818006" == pluginInfo.uniqueID) {
            val pairedVersion = DeviceBrandHelper.getPairedVersion()
            val androidVersionOfPaired = pairedVersion.getAndroidVersion() //安卓sdk版本
            val overseaVersionOfPaired = pairedVersion.isOversea() //是否海外版
            val osVersionOfPaired = pairedVersion.getOsVersion() //os版本
            val androidVersionOfCurrent = Build.VERSION.SDK_INT
            val overseaVersionOfCurrent = DeviceUtilCompat.getInstance().isOverseaVersion()
            val osVersionOfCurrent = OSVersionCompat.getInstance().getOsVersionCode() //os版本
            // Rules are tried in order and the first match wins. Each one sets the same flag, so
            // the order only decides which warning is logged. For example, current OS code 23 with
            // SDK 31 against a paired OS code of 22 is filtered by the second rule, and current 22
            // against paired 21 by the fourth. Matching OS codes above 22 on both sides fall
            // through to the SDK rules.
            if (overseaVersionOfCurrent != overseaVersionOfPaired) {
                LogUtils.w(LOG_TAG, "oversea version not compatiable! current:$overseaVersionOfCurrent")
                checkItemCaseOfCalendar = true
            } else if (osVersionOfCurrent > 22 && androidVersionOfCurrent > Build.VERSION_CODES.R &&
                osVersionOfPaired <= 22) {
                LogUtils.w(LOG_TAG, "only one phone is OS 12! current:$osVersionOfCurrent, paired:$osVersionOfPaired")
                checkItemCaseOfCalendar = true
            } else if (osVersionOfCurrent <= 22 && osVersionOfPaired > 22 &&
                androidVersionOfPaired > Build.VERSION_CODES.R
            ) {
                LogUtils.w(LOG_TAG, "only one phone is OS 12! current:$osVersionOfCurrent, paired:$osVersionOfPaired")
                checkItemCaseOfCalendar = true
            } else if (osVersionOfCurrent >= 22 && osVersionOfPaired < 22) {
                LogUtils.w(LOG_TAG, "old phone is 11.3! current:$osVersionOfCurrent, paired:$osVersionOfPaired")
                checkItemCaseOfCalendar = true
            } else if (androidVersionOfCurrent < Build.VERSION_CODES.O || androidVersionOfPaired < Build.VERSION_CODES.O) {
                LogUtils.w(LOG_TAG, "android sdk version not compatible! current:$androidVersionOfCurrent, paired:$androidVersionOfPaired",)
                checkItemCaseOfCalendar = true
            } else if (androidVersionOfCurrent >= Build.VERSION_CODES.Q && androidVersionOfPaired < Build.VERSION_CODES.Q) {
                LogUtils.w(LOG_TAG, "android sdk version not compatible! current:$androidVersionOfCurrent, paired:$androidVersionOfPaired",)
                checkItemCaseOfCalendar = true
            } else if (androidVersionOfCurrent >= Build.VERSION_CODES.P && androidVersionOfPaired < Build.VERSION_CODES.P) {
                LogUtils.w(LOG_TAG, "android sdk version not compatible! current:$androidVersionOfCurrent, paired:$androidVersionOfPaired",)
                checkItemCaseOfCalendar = true
            }
        } else {
            if (pluginInfo.uniqueID == "1720"
            ) {
                // ID "1720" is filtered whenever its package differs from
                // ConstantCompat.LAUNCHER_PLUGIN_PKG.
                if (pluginInfo.packageName != ConstantCompat.LAUNCHER_PLUGIN_PKG) {
                    LogUtils.d(
                        LOG_TAG,
                        "filterBackupPluginForOSCompat not support 1720 with pkg:${pluginInfo.packageName}"
                    )
                    checkItemCaseOfCalendar = true
                }
            }
            // ID "8" is checked only on overseas builds. Both this plugin and the first ID "8"
            // entry in newPhonePluginInfos need a version above 1, so a missing entry or an empty
            // list also filters it.
            if (pluginInfo.uniqueID == "8") {
                if (DeviceUtilCompat.getInstance().isOverseaVersion()) {
                    if (pluginInfo.version <= 1) {
                        LogUtils.d(
                            LOG_TAG,
                            "filterBackupPluginForOSCompat not support calendar when plugin version to low:$pluginInfo"
                        )
                        checkItemCaseOfCalendar = true
                    } else {
                        var newPhoneCalendarInfo: SimplePluginInfo? = null
                        for (info1 in newPhonePluginInfos) {
                            if (info1.uniqueID == "8") {
                                newPhoneCalendarInfo = info1
                                break
                            }
                        }
                        if (newPhoneCalendarInfo == null || newPhoneCalendarInfo.version <= 1) {
                            LogUtils.d(
                                LOG_TAG,
                                "filterBackupPluginForOSCompat not support calendar when new phone plugin version to low:$pluginInfo"
                            )
                            checkItemCaseOfCalendar = true
                        }
                    }
                }
            }
        }
        return checkItemCaseOfCalendar
    }
}
