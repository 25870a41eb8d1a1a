/*
 * Supplies one shared FeatureCompat, built by the Holder object, which forwards each
 * IFeatureCompat check to a proxy created from a class name. That proxy is a FeatureCompatProxy,
 * so the answers come from whatever IFeatureCompat it delegates to. On top of the forwarded
 * checks, it adds a tablet resolution-switch test computed once. It also adds two named
 * feature-flag shortcuts that go through isFeatureSupported.
 */
package com.oplus.backuprestore.compat.feature

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display

import com.ixlalor.backuprestore.BackupRestoreApplication as BaseApplication
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.DeviceUtils
import com.oplus.backuprestore.common.utils.LogUtils

class FeatureCompat(private val proxy: IFeatureCompat) : IFeatureCompat {

    private val context: Context = BaseApplication.appContext

    private val resolutionSwitchCached: Boolean
        get() = resolutionSwitchLazy.value

    /**
     * Kotlin's lazy runs checkResolutionSwitch on first read and reuses the result, so display
     * modes are inspected at most once per instance.
     */
    private val resolutionSwitchLazy = lazy { checkResolutionSwitch() }

    override fun isDefaultFeatureSupported(): Boolean = proxy.isDefaultFeatureSupported()

    override fun isSupport160M(): Boolean = proxy.isSupport160M()

    override fun isExtraSupported(): Boolean = proxy.isExtraSupported()

    override fun isTaiwanRegion(): Boolean = proxy.isTaiwanRegion()

    override fun isRespreloadAvailable(): Boolean = proxy.isRespreloadAvailable()

    override fun isFeatureSupported(featureName: String): Boolean = proxy.isFeatureSupported(featureName)

    override fun isNotInternalDevice(): Boolean = proxy.isNotInternalDevice()

    override fun isLegacyFeature(): Boolean = proxy.isLegacyFeature()

    override fun isFuseSupported(): Boolean = proxy.isFuseSupported()

    override fun isEuexRegion(): Boolean = proxy.isEuexRegion()

    fun isResolutionSwitchSupported(): Boolean = resolutionSwitchCached

    /** Whether the system lets the app hand what it restores under Android/data to the app's user. */
    fun isSupportAndroidDataPermission(): Boolean = isFeatureSupported(SUPPORT_ANDROID_DATA_PERMISSION)

    /** Whether the system runs the app's jobs (e.g. the cache clean-up) in the background. */
    fun isBackgroundJobSupported(): Boolean = isFeatureSupported(SUPPORT_BACKGROUND_JOB)

    private fun checkResolutionSwitch(): Boolean {
        val context = context
        // Non-tablets skip the display query and report false.
        if (DeviceUtils.isTablet()) {
            val display = (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(
                Display.DEFAULT_DISPLAY
            )
            // Collects distinct physical widths and stops at the second one. Modes with widths
            // 2560, 2560 and 1600 return true on the third mode. A display whose modes all share
            // one width, or a null display, falls through to false.
            val resolutions = ArrayList<Int>()
            display?.supportedModes?.forEach { mode ->
                if (!resolutions.contains(mode.physicalWidth)) {
                    resolutions.add(mode.physicalWidth)
                }
                if (resolutions.size > 1) {
                    LogUtils.d(TAG, "supportResolutionSwitch")
                    return true
                }
            }
        }
        LogUtils.d(TAG, "not supportResolutionSwitch")
        return false
    }

    companion object {
        private const val TAG = "FeatureCompat"
        private const val SUPPORT_ANDROID_DATA_PERMISSION = "com.oplus.backuprestore.support_android_data_permission"
        private const val SUPPORT_BACKGROUND_JOB = "com.oplus.backuprestore.support_background_job"

        /**
         * A Kotlin object is initialized on first access, so the reflective proxy creation and the
         * FeatureCompat construction happen once, on the first getInstance call.
         */
        private object Holder {
            /**
             * The reflective result is cast to IFeatureCompat; an object of another type fails
             * here with ClassCastException.
             */
            val proxy: IFeatureCompat =
                ReflectClassNameInstance.newInstance(
                    "com.oplus.backuprestore.compat.feature.FeatureCompatProxy"
                ) as IFeatureCompat

            val instance: FeatureCompat =
                FeatureCompat(proxy)
        }

        @JvmStatic
        fun getInstance(): FeatureCompat {
            return Holder.instance
        }
    }
}
