/*
 * Sets a file's last-modified time by converting the given amount from its TimeUnit to
 * milliseconds. It acts only on isOplusRom devices and on paths that exist as regular files.
 */
package com.oplus.backuprestore.compat.utils

import com.oplus.backuprestore.common.utils.DeviceUtils as AppUtil
import com.oplus.backuprestore.common.utils.Logger
import java.io.File
import java.util.concurrent.TimeUnit

class RUtilOSCompat : RUtilCompat() {
    override fun setFileTime(path: String, time: Long, timeUtils: TimeUnit) {
        if (!AppUtil.isOplusRom()) {
            return
        }
        val file = File(path)
        if (!file.exists() || !file.isFile) {
            Logger.info(TAG, "modify file time. file not exist or not a file. ${file.exists()}, path:$path")
            return
        }
        // Example: time 5 with TimeUnit.SECONDS becomes 5000 ms.
        file.setLastModified(timeUtils.toMillis(time))
    }

    /**
     * 是否支持修改文件/文件夹的最后修改时间
     *
     * @return true-支持, false-不支持
     */
    override fun isSupportSetFileTime(): Boolean {
        // Returns true even on devices where setFileTime returns early because isOplusRom is
        // false.
        return true
    }

    companion object {
        private const val TAG = "RUtilOSCompat"
    }
}
