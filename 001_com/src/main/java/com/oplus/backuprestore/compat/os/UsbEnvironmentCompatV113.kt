/*
 * Answers storage location queries for the 11.3 path by calling OplusUsbEnvironment with the
 * application context. The exception is getStoragePath, which builds paths from the storage id
 * alone.
 */
package com.oplus.backuprestore.compat.os

import android.content.Context
import com.oplus.backuprestore.common.utils.DeviceUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.os.OplusUsbEnvironment
import java.io.File

/**
 * desc   : ONE_PLUS_V_11_3_COMPAT调用OplusUsbEnvironment
 * 为了保证兼容性实现了IUsbEnvironmentCompat
 */
internal open class UsbEnvironmentCompatV113 : IUsbEnvironmentCompat {
    /**
     * Taken once when the object is created and reused by every OplusUsbEnvironment call below.
     */
    private val context: Context = SdkCompatO2OSApplication.appContext

    /**
     * 获取外部路径
     */
    override fun getExternalPath(): String? =
        OplusUsbEnvironment.getExternalPath(context)

    /**
     * 获取内部存储目录
     */
    override fun getInternalSdDirectory(): File? =
        OplusUsbEnvironment.getInternalSdDirectory(context)

    /**
     * 获取OTG路径列表
     * @return OTG路径列表
     */
    override fun getOtgPaths(): List<String>? =
        OplusUsbEnvironment.getOtgPath(context)

    /**
     * 判断外部存储卡是否已拔出
     * @return true：已拔出；false：未拔出
     */
    override fun isExternalSdRemoved(): Boolean =
        OplusUsbEnvironment.isExternalSDRemoved(context)

    /**
     * 获取外部存储卡目录
     * @return 外部存储卡目录
     */
    override fun getExternalSdDirectory(): File? =
        OplusUsbEnvironment.getExternalSdDirectory(context)

    /**
     * Id 999 maps to /storage/emulated/999 when DeviceUtils.isNewStorageLayout() is true and to
     * /storage/ace-999 otherwise. Any other id, for example 0, becomes /storage/emulated/0.
     * Negative ids are not checked.
     */
    override fun getStoragePath(storageId: Int): String? {
        return if (storageId == 999) {
            if (DeviceUtils.isNewStorageLayout()) EMULATED_STORAGE_PATH else ACE_STORAGE_PATH
        } else {
            "/storage/emulated/$storageId"
        }
    }

    companion object {
        const val ACE_STORAGE_PATH = "/storage/ace-999"
        const val EMULATED_STORAGE_PATH = "/storage/emulated/999"
    }
}
