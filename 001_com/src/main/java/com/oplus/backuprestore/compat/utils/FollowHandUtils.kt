/*
 * Prepares launches of activities into the vendor's flexible window. It builds ActivityOptions
 * carrying flags that mark the activity and its descendants as flexible, plus a start or end
 * position chosen by layout direction. Support rests on a once-evaluated OplusBuild SDK version
 * check, which isFlexibleSuitable combines with the library's per-configuration test.
 */
package com.oplus.backuprestore.compat.utils

import android.app.ActivityOptions
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.annotation.VisibleForTesting
import com.oplus.backuprestore.common.utils.IFollowHandCompat
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.flexiblewindow.FlexibleWindowManager
import com.oplus.os.OplusBuild
import java.util.Locale

/**
 * 易企连工具类
 */
class FollowHandUtils : IFollowHandCompat {
    override fun createActivityOptionsBundle(): Bundle {
        return FlexibleWindowManager.getInstance().setExtraBundle(
            ActivityOptions.makeBasic(),
            buildFlexibleExtras()
        )
    }

    override fun isFlexibleSuitable(configuration: Configuration): Boolean {
        // The && short-circuits, so unsupported builds never call into FlexibleWindowManager here.
        return isSupported && FlexibleWindowManager.isFlexibleActivitySuitable(configuration)
    }

    companion object {
        private const val TAG = "FollowHandUtils"

        const val MIN_SDK_VERSION = 29

        private const val FLEXIBLE_ACTIVITY_KEY =
            "androidx.activity.StartFlexibleActivity"

        private const val FLEXIBLE_DESCENDANT_KEY =
            "androidx.activity.FlexibleDescendant"

        private const val FLEXIBLE_POSITION_KEY =
            "androidx.activity.FlexiblePosition"

        const val POSITION_START = 1

        const val POSITION_END = 2

        /**
         * 根据当前 OplusBuild 版本判断是否支持，异常时视为不支持
         */
        private val supportedState = lazy {
            // Supported from SDK 29 with sub-version 29 upward: 29.28 gives false, while 29.29 and
            // any 30.x give true; a failure is logged once and cached as false by lazy.
            runCatching {
                OplusBuild.VERSION.SDK_VERSION > MIN_SDK_VERSION
                        || (OplusBuild.VERSION.SDK_VERSION == MIN_SDK_VERSION
                        && OplusBuild.VERSION.SDK_SUB_VERSION >= 29)
            }.onFailure {
                LogUtils.w(TAG, "isContainFollowHandClass exception: ${it.message}")
            }.getOrDefault(false)
        }

        @VisibleForTesting
        fun buildFlexibleExtras(): Bundle {
            val extras = Bundle()
            extras.putBoolean(FLEXIBLE_ACTIVITY_KEY, true)
            extras.putBoolean(FLEXIBLE_DESCENDANT_KEY, true)
            // Right-to-left locales such as Arabic get POSITION_START (1), and all others get
            // POSITION_END (2).
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                extras.putInt(FLEXIBLE_POSITION_KEY, POSITION_START)
            } else {
                extras.putInt(FLEXIBLE_POSITION_KEY, POSITION_END)
            }
            return extras
        }

        /**
         * 设备是否满足本套流程的需求
         */
        val isSupported: Boolean
            get() = supportedState.value
    }
}
