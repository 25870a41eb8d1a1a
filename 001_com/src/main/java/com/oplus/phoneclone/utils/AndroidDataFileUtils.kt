/*
 * Applies fixed permission values to one path for the given user, but only when the feature layer
 * reports Android data permission support; the result is logged only while debug output is
 * enabled.
 */
package com.oplus.phoneclone.utils

import com.oplus.backuprestore.common.utils.FileUtilsCompat
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.feature.FeatureCompat
import com.oplus.backuprestore.common.utils.Logger as DebugSwitch

object AndroidDataFileUtils {
    private const val TAG = "AndroidDataFileUtils"

    const val ANY_PATH_PATTERN = "/.*"

    @JvmStatic
    fun setPathPermission(path: String?, userId: Int?) {
        if (path == null) {
            return
        }
        // A null userId also skips the call, so callers without a user id get no permission change
        // at all.
        if (FeatureCompat.getInstance().isSupportAndroidDataPermission() && userId != null) {
            val ret = FileUtilsCompat.getInstance().setPermissions(
                path,
                1528,
                userId,
                1078
            )
            if (DebugSwitch.isDebugEnabled()) {
                LogUtils.i(TAG, "set permission result = $ret, path = $path")
            }
        }
    }
}
