/*
 * Serves as the base of the versioned feature classes, where most checks return a fixed false.
 * FUSE support is the opposite of whether /data/media is mounted as sdcardfs. Feature names go to
 * FeatureSupportHelper.resolveFeature, and isNotInternalDevice inverts DeviceUtilCompat's
 * new-device flag.
 */
package com.oplus.backuprestore.compat.feature

import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

import java.io.File

import o3.FeatureSupportHelper

open class FeatureCompatVL internal constructor() : IFeatureCompat {
    private val sdcardfsMountedLazy = lazy { isSdcardfsMounted() }

    override fun isDefaultFeatureSupported(): Boolean {
        return true
    }

    override fun isSupport160M(): Boolean {
        return false
    }

    override fun isExtraSupported(): Boolean {
        return false
    }

    override fun isTaiwanRegion(): Boolean {
        return false
    }

    override fun isRespreloadAvailable(): Boolean {
        return false
    }

    override fun isFeatureSupported(featureName: String): Boolean {
        return FeatureSupportHelper.resolveFeature(this, featureName)
    }

    override fun isNotInternalDevice(): Boolean {
        return !DeviceUtilCompat.getInstance().isNewDeviceFlow
    }

    override fun isLegacyFeature(): Boolean {
        return false
    }

    override fun isFuseSupported(): Boolean {
        return !isSdcardfsMounted
    }

    override fun isEuexRegion(): Boolean {
        return false
    }

    protected val isSdcardfsMounted: Boolean
        get() = sdcardfsMountedLazy.value

    companion object {
        private const val TAG = "FeatureCompatVL"
        private const val PROC_MOUNTS_PATH = "/proc/self/mounts"
        private const val DATA_MEDIA_PATH = "/data/media"
        private const val SDCARDFS_MOUNT_TYPE = " sdcardfs "

        /**
         * Only the first mounts line starting with /data/media decides. The spaces around the type
         * name make it match the whole filesystem-type field, so "/data/media /storage/emulated
         * sdcardfs rw 0 0" gives true. If there is no such line, the result is false.
         */
        private fun isSdcardfsMounted(): Boolean {
            val reader = File(PROC_MOUNTS_PATH).readLines()
            reader.forEach { line ->
                if (line.startsWith(DATA_MEDIA_PATH)) {
                    return line.contains(SDCARDFS_MOUNT_TYPE)
                }
            }
            return false
        }
    }
}
