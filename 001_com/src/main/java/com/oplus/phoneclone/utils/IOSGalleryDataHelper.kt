/*
 * Collects album-category info attached to gallery files received from a paired iOS device, and
 * writes it as JSON files under the restore root. initData sets the root path. addAtlasTypeEntry
 * queues one map per FileMessage. saveToJsonFile splits the queue into numbered json_N files plus
 * a meta_info file, then clears all state. The entry list, the saving flag and the root path are
 * shared object state, so initData must run before entries are added and saved.
 */
package com.oplus.phoneclone.utils

import com.oplus.backuprestore.common.utils.FileUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.foundation.utils.DeviceBrandHelper
import com.oplus.foundation.utils.Utils
import com.coloros.changeover.msg.FileMessage
import com.oplus.phoneclone.romupdate.RomUpdateListManager
import json.AppListJsonUtil
import app.backup.util.StoragePaths
import transfer.TransferData
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.JvmStatic

/**
 * Ios智能相册数据采集并生成文本类
 */
object IOSGalleryDataHelper {
    const val TAG = "IOSGalleryDataHelper"

    // 相册模块目录名
    const val GALLERY_DIR_NAME = "iosGalleryData"
    /**
     * Extras keys read from each FileMessage. The atlas_type value holds a category and an
     * optional custom name, joined by "&_&".
     */
    const val ATLAS_TYPE_KEY = "atlas_type" // 对应的key
    const val LIVE_P_TYPE_KEY = "live_p_type"
    const val PROTOCOL_VERSION = "1"

    // 超出这个数量，就不再写入一行了
    const val BATCH_SIZE = 900

    /**
     * 判断是否有iOS相册写入文件
     */
    @JvmStatic
    fun hasValidIosGalleryFile(transferData: TransferData): Boolean {
        if (!RomUpdateListManager.isSupportIosGallery()) return false
        if (!DeviceBrandHelper.isPairedIos()) return false
        // A null file list counts as having no gallery file.
        return transferData.fileList?.any { Utils.isGalleryFile(it) } ?: false
    }

    /**
     * Copy-on-write list, so chunked() iterates a stable snapshot even if entries are added while
     * it runs.
     */
    private var atlasTypeMapList = CopyOnWriteArrayList<Map<String, String>>()

    /**
     * A second saveToJsonFile call returns early while this is true. Only clearData (and so
     * initData) sets it back to false.
     */
    private var doingSaveToJsonFile = false // 是否正在写数据到文件中
    private var restoreRootPath = "" // 恢复迁移的根目录

    fun initData(path: String) {
        // Clearing first drops entries, the saving flag and the root path left from an earlier
        // session.
        clearData()
        restoreRootPath = path
        LogUtils.d(TAG, "initData, restoreRootPath=$path")
    }

    fun clearData() {
        LogUtils.d(TAG, "clearData")
        doingSaveToJsonFile = false
        atlasTypeMapList.clear()
        restoreRootPath = ""
    }

    fun addAtlasTypeEntry(fileMessage: FileMessage?) {
        val atlasType = fileMessage?.extras?.get(ATLAS_TYPE_KEY) ?: ""
        val livePType = fileMessage?.extras?.get(LIVE_P_TYPE_KEY) ?: ""
        // A file without an atlas_type extra adds no entry.
        if (atlasType != "") {
            var path = fileMessage?.path ?: ""
            // 先使用原来的文件名还原
            if (livePType != "") {
                // For live photos the path moves from the source prefix to the target prefix and
                // the extension is replaced, so "IMG_1.MOV" becomes "IMG_1.jpg". A path with no
                // dot is unchanged, because replaceAfterLast returns it as is.
                path = path.replace(StoragePaths.sourcePathPrefix(), StoragePaths.targetPathPrefix())
                path = path.replaceAfterLast(".", "jpg")
            }
            atlasTypeMapList.add(buildEntryMap(path, atlasType))
        }
    }

    /**
     * Splits type on "&_&". For example, "2&_&Trip" gives type "2" and customName "Trip". Without
     * the separator, customName is empty, and anything after a second separator is dropped.
     */
    fun buildEntryMap(path: String, type: String): Map<String, String> {
        val parts = type.split("&_&")
        val categoryType = parts.getOrNull(0) ?: ""
        val customName = parts.getOrNull(1) ?: ""
        return mapOf(
            "path" to path,
            "type" to categoryType,
            "customName" to customName
        )
    }

    fun saveToJsonFile() {
        if (!RomUpdateListManager.isSupportIosGallery()) {
            LogUtils.d(
                TAG,
                "saveToJsonFile isSupportIosGallery in RUS is false, so return"
            )
            return
        }
        if (atlasTypeMapList.isEmpty()) {
            LogUtils.d(
                TAG,
                "saveToJsonFile data is empty, so return"
            )
            return
        }
        if (doingSaveToJsonFile) {
            LogUtils.d(
                TAG,
                "saveToJsonFile doingSaveToJsonFile is true, so return"
            )
            return
        }
        doingSaveToJsonFile = true

        LogUtils.d(
            TAG,
            "saveToJsonFile atlasTypeMapList size: ${atlasTypeMapList.size}"
        )
        // Files go into <restoreRootPath>/iosGalleryData/, with a trailing separator so file names
        // can be appended directly.
        val path = "$restoreRootPath${File.separator}$GALLERY_DIR_NAME${File.separator}"
        LogUtils.d(TAG, "saveToJsonFile path=$path")
        // 将JSON内容写入文件
        runCatching {
            val batches = atlasTypeMapList.chunked(BATCH_SIZE)
            batches.forEachIndexed { index, batch ->
                val fileName = "json_$index"

                val jsonContent = AppListJsonUtil.toJson(batch)

                val filePath = "$path${fileName}"
                // appendLine appends to the file. If json_N already exists from an earlier save
                // into the same directory, it gains a second line instead of being replaced.
                appendLine(filePath, jsonContent!!)

                LogUtils.d(
                    TAG,
                    "saveToJsonFile Data saved to: $filePath"
                )
            }
            // meta_info stores the paired device's name, its system version, PROTOCOL_VERSION and
            // fileCount. fileCount is the number of json_N files, for example "3" for 1900
            // entries.
            if (batches.isNotEmpty()) {
                val metaInfo = mapOf(
                    "deviceName" to DeviceBrandHelper.getPairedVersion().deviceName,
                    "iOSVersion" to DeviceBrandHelper.getPairedVersion().systemVersion,
                    "protocolVersion" to PROTOCOL_VERSION,
                    "fileCount" to batches.size.toString()
                )
                val filePath = "$path${"meta_info"}"
                val jsonContent: String = AppListJsonUtil.toJson(metaInfo)
                appendLine(filePath, jsonContent)
                LogUtils.d(
                    TAG,
                    "saveToJsonFile Data saved to meta_info to $filePath"
                )
            }
            // This also empties restoreRootPath, so initData must be called again before the next
            // collection.
            clearData()
        }.onFailure {
            LogUtils.w(
                TAG,
                "saveToJsonFile error:$it"
            )
        }
    }

    /**
     * Creates the parent directory, then opens the file in append mode, writes the message
     * followed by CRLF, and closes it. Any error is logged rather than thrown, so the caller
     * cannot see a failed write.
     */
    fun appendLine(filePath: String, message: String) {
        runCatching {
            FileUtils.createParentDir(filePath)
            val mFile = File(filePath)
            val fileWriter = FileWriter(mFile, true)
            val bufferedWriter = BufferedWriter(fileWriter)
            bufferedWriter.write(message)
            bufferedWriter.write("\r\n")
            bufferedWriter.flush()
            bufferedWriter.close()
        }.onFailure {
            LogUtils.w(TAG, "Write failure !!! $it")
        }
    }
}
