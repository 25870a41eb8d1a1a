/*
 * Answers brand feature queries for the older OS branch. FUSE state comes from the mount table and
 * sdcardfs state from whether an SD card is present; every other query returns a fixed value.
 */
package com.oplus.backuprestore.compat.feature

import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import java.io.File

/**
 * <p>L的操作系统
 */
class FeatureBrandCompatVL:FeatureBrandCompat() {
    // 取第一条 /data/media 挂载记录，判断其文件系统是否为 sdcardfs
    private val isSdcardFsSupport by lazy {
        val mounts = File("/proc/self/mounts")
        val result = mounts.readLines().firstOrNull { it.startsWith("/data/media") }
        // The spaces around sdcardfs make it match only the filesystem-type field. With no
        // /data/media line the result is false, so isFuseEnabled returns true.
        result != null && result.contains(" sdcardfs ")
    }

    override fun isFuseEnabled(): Boolean {
        return !isSdcardFsSupport
    }

    override fun isSdcardFsDisabled(): Boolean {
        return !DeviceUtilCompat.instance.isSdcardExist()
    }

    override fun isFeatureSupported(): Boolean {
        return false
    }

    override fun isPreloadSupported(): Boolean {
        return false
    }

    override fun isVerifyCodeSupported(): Boolean {
        return false
    }

    override fun isEncodeDecodeSupported(): Boolean {
        return false
    }

    override fun isLegacyStorage(): Boolean {
        return true
    }
}
