/*
 * Holds shared constants for actions, packages, keys, URIs and paths, plus a process-wide package
 * name. It exposes a ConstantCompat singleton that delegates every IConstantCompat member to a
 * proxy built by class name. setPackageNameValue must run before the first isOneplusApp call,
 * because that answer is worked out once and then cached for the life of the process.
 */
package com.oplus.backuprestore.compat.constant

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class ConstantCompat(private val proxy: IConstantCompat) : IConstantCompat by proxy {

    companion object {
        const val LOCALE_EN_US = "en-US"
        const val LOCALE_ZH_TW = "zh-TW"
        const val LOCALE_ZH_HK = "zh-HK"
        const val LOCALE_ZH_CN = "zh-CN"
        const val REGION_CN = "CN"
        const val REGION_TW = "TW"
        const val REGION_HK = "HK"
        const val PLATFORM_ANDROID = "Android"
        const val COMPLETE_PAGE_ACTIVITY = "com.oplus.bootreg.CompletePage"
        const val STATEMENT_PAGE_ACTIVITY = "com.oplus.bootreg.activity.statementpage"
        const val ACTIVATE_STATISTICS_ACTION = "oplus.intent.action.ACTIVATE_STATISTICS"
        const val OPEN_FILEMANAGER_ACTION = "oplus.intent.action.filemanager.OPEN_FILEMANAGER"
        const val THERMAL_LEVEL_CHANGE_ACTION = "oplus.intent.action.THERMAL_LEVEL_CHANGE"
        const val CODEBOOK_BR_PACKAGE = "com.oplus.codebook.br"
        /** The package that serves the home-screen layout plugin: this app. */
        const val LAUNCHER_PLUGIN_PKG = "com.ixlalor.backuprestore"
        const val NAV_GESTURES_GUIDE_FINISHED_ACTION = "com.android.launcher.action.NAV_GESTURES_GUIDE_FINISHED"
        const val SUI_PANEL_ENABLE_ACTION = "oplus.intent.action.SUI_PANEL_ENABLE"
        const val OS_VERSION_STR_KEY = "OSVersionStr"
        const val OS_VERSION_INT_KEY = "OSVersionInt"
        const val GESTURE_FOLDER_NAME = "OplusGesture"
        const val HEYTAP_MARKET_PACKAGE = "com.heytap.market"
        const val IS_OPLUS_OS_SUPPORT_KEY = "isOplusOSSupport"
        const val RESTORE_PROFILE_DIR = "/data/oplus/profiles/restore/"
        const val PROCESS_FLAG_PROVIDER_AUTHORITY = "com.oplus.cloud.processflagprovider"
        const val ROM_UPDATE_LIST_URI = "content://com.oplus.romupdate.provider.db/update_list"
        const val OPLUS_OS_TAG = "oplusos"
        /**
         * isOneplusAppValue compares appPackageName against this value, which is the same as
         * LAUNCHER_PLUGIN_PKG.
         */
        const val ONEPLUS_BACKUP_PACKAGE = "com.ixlalor.backuprestore"

        /**
         * Starts empty, and each setPackageNameValue call overwrites it without any check.
         * getPackageNameFromCompanion returns the latest value.
         */
        private var appPackageName: String = ""

        @JvmStatic
        fun setPackageNameValue(value: String) {
            appPackageName = value
        }

        @JvmStatic
        fun getPackageNameFromCompanion(): String = appPackageName

        /**
         * Computed on the first isOneplusApp call and never again. If appPackageName is still
         * empty at that moment, the result stays false even when it is later set to
         * com.ixlalor.backuprestore.
         */
        private val isOneplusAppValue: Boolean by lazy {
            appPackageName == ONEPLUS_BACKUP_PACKAGE
        }

        fun isOneplusApp(): Boolean = isOneplusAppValue

        @JvmStatic
        fun getInstance(): ConstantCompat = ConstantCompatHolder.instance
    }

    /**
     * As a Kotlin object this is initialized on first access, so the reflective proxy is created
     * the first time getInstance runs.
     */
    object ConstantCompatHolder {
        /**
         * The cast throws at that point if the created object is not an IConstantCompat.
         */
        val proxyInstance: IConstantCompat = ReflectClassNameInstance.newInstance(
            "com.oplus.backuprestore.compat.constant.ConstantCompatProxy"
        ) as IConstantCompat

        val instance: ConstantCompat = ConstantCompat(proxyInstance)
    }
}
