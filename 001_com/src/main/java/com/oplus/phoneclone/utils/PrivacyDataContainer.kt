/*
 * Holds process-wide state for privacy data transfer: thread-safe sets and maps of item names and
 * values, plus a cached answer to whether privacy data is supported. isSupportPrivacyData2 first
 * checks the PrivacyDataFeature gate, then checks the local role and the OS versions of both
 * devices. It caches only definite answers. reset2 clears every collection and the cache, so the
 * next support check is recomputed from scratch.
 */
package com.oplus.phoneclone.utils

import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.foundation.utils.DeviceBrandHelper
import com.oplus.phoneclone.feature.FeatureConfig
import com.oplus.phoneclone.feature.PrivacyDataFeature
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * 隐私数据全局容器。
 */
object PrivacyDataContainer {
    private const val TAG = "PrivacyDataContainer"

    @JvmStatic
    val selectedItems = CopyOnWriteArraySet<String>()

    @JvmStatic
    val deletedItems = CopyOnWriteArraySet<String>()

    @JvmStatic
    val mergedItems = CopyOnWriteArraySet<String>()

    @JvmStatic
    val excludedItems = CopyOnWriteArraySet<String>()

    @JvmStatic
    val itemsByCategory = ConcurrentHashMap<String, List<String>>()

    @JvmStatic
    val dataTypes = CopyOnWriteArraySet<String>()

    @JvmStatic
    val valueMap = ConcurrentHashMap<String, String>()

    @JvmStatic
    val nameMap = ConcurrentHashMap<String, String>()

    // 是否支持隐私数据的缓存结果
    private var cachedSupportPrivacyData: Boolean? = null

    /**
     * 是否支持隐私数据（优先命中缓存）。
     *
     * - 特性未开启：不支持，并写入缓存。
     * - 满足本机与配对设备的版本要求：支持，并写入缓存。
     * - 其它情况：返回 false，不写入缓存。
     */
    @JvmStatic
    fun isSupportPrivacyData2(): Boolean {
        // A cached answer is returned without reading versions or the feature gate again.
        cachedSupportPrivacyData?.let { return it }

        val version = DeviceBrandHelper.getVersion()
        val pairedVersion = DeviceBrandHelper.getPairedVersion()

        // 先过特性网关：未开启则一律不支持
        if (!FeatureConfig.hasFeature(PrivacyDataFeature)) {
            // A disabled feature is cached as false, so later calls return false until reset2
            // runs.
            cachedSupportPrivacyData = false
            return false
        }

        // The version limits are mirrored by role: the new phone needs its own OS at least 19 and
        // the paired at least 34, the old phone the reverse. For example, a new phone on 19 paired
        // with 34 gives true.
        if (DeviceBrandHelper.isNewPhone() && version.getOsVersion() >= 19 && pairedVersion.getOsVersion() >= 34) {
            cachedSupportPrivacyData = true
        } else if (DeviceBrandHelper.isOldPhone() && version.getOsVersion() >= 34 && pairedVersion.getOsVersion() >= 19) {
            cachedSupportPrivacyData = true
        }

        LogUtils.d(TAG, "isSupportPrivacyData() = $cachedSupportPrivacyData")
        // When neither branch matched, the cache stays null and false is returned, so the next
        // call evaluates the versions again.
        return cachedSupportPrivacyData ?: false
    }

    /**
     * 重置容器并清理缓存。
     */
    @JvmStatic
    fun reset2() {
        LogUtils.d(TAG, "reset()")
        dataTypes.clear()
        selectedItems.clear()
        deletedItems.clear()
        excludedItems.clear()
        valueMap.clear()
        nameMap.clear()
        mergedItems.clear()
        itemsByCategory.clear()
        // Clearing the cache forces isSupportPrivacyData2 to recompute on its next call.
        cachedSupportPrivacyData = null
    }
}
