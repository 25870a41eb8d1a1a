/*
 * Backs up third-party note files during a phone clone by copying each file that matches its
 * directory's pattern into a ThirdNote folder under the backup root. onPreview and onBackup both
 * walk the directories that brandCompat reports and add to the shared maxCount and maxSize fields,
 * which nothing resets. onBackup then copies each file, appends its name to an index file, reports
 * progress, and finally writes a NoteMetaInfo JSON file. onCancel sets a volatile flag that the
 * copy loop checks before each file. onDestroy turns completeCount versus maxCount into the final
 * result.
 */
package com.oplus.phoneclone.thirdPlugin.note

import android.content.Context
import android.os.Build
import android.os.Bundle
import com.google.gson.Gson
import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler as IPluginHandler
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin
import com.ixlalor.backup.sdk.v2.host.listener.ProgressHelper
import com.oplus.backuprestore.common.utils.FileUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.foundation.utils.DeviceBrandHelper
import brandcompat.BrandCompat
import brandcompat.BrandCompatFactory
import java.io.File
import java.io.FileWriter

class ThirdNoteBackupPlugin : BackupPlugin() {
    companion object{
        const val TAG = "ThirdNoteBackupPlugin"
        const val NOTE_BACKUP_FOLDER = "ThirdNote"
        const val META_INFO_FILE = "meta_info.txt"
        const val META_INFO_FOLDER = "MetaInfo"
        const val INDEX_FILE = "fileList.txt"
    }
    /**
     * Built on first access and then shared by preview and backup.
     */
    private val brandCompat: BrandCompat by lazy { BrandCompatFactory.create() }

    /**
     * Number of matching files found. onPreview and onBackup each add to it, and onDestroy
     * compares it with completeCount.
     */
    var maxCount: Int = 0
    /**
     * Incremented only after a file is copied and its name is appended to the index.
     */
    var completeCount: Int = 0
    var maxSize = 0L
    /**
     * Set by onCancel and read by the backup loop, which may run on another thread.
     */
    @Volatile
    var isCancel = false


    override fun onCreate(context: Context?, pluginHandler: IPluginHandler?, config: BREngineConfig?) {
        super.onCreate(context, pluginHandler, config)
        LogUtils.d(TAG,"onCreate")
    }

    /**
     * Pause and continue do nothing, so the copy loop responds only to cancellation.
     */
    override fun onPause(bundle: Bundle?) {
        return
    }

    override fun onContinue(bundle: Bundle?) {
        return
    }

    override fun onPrepare(bundle: Bundle?): Bundle {
        return Bundle()
    }


    override fun onPreview(bundle: Bundle?): Bundle {
        if (brandCompat.isSupported()) {
            val noteDirectories = brandCompat.getNoteDirs()
            if (noteDirectories.isNotEmpty()) {
                for (index in noteDirectories.indices) {
                    val file = File(noteDirectories[index])
                    file.listFiles()?.forEach {
                        // Patterns line up with directories by index, so the pattern at position i
                        // filters the files of directory i. A directory that cannot be listed
                        // yields null and is skipped.
                        if (brandCompat.getFilePatterns()[index].matcher(it.absolutePath).matches()){
                            maxCount++
                            maxSize += it.length()
                        }
                    }
                }
            }
        } else {
            LogUtils.w(TAG, "onPreview, third note not support this brand:${DeviceBrandHelper.getInstance().getBrand()}")
        }
        val previewBundle = Bundle()
        ProgressHelper.putMaxCount(previewBundle, maxCount)
        ProgressHelper.putPreviewDataSize(previewBundle, maxSize)
        // When nothing matched, the preview_list_show_plugin_item flag is set to 0 in the bundle.
        if (maxCount == 0) {
            previewBundle.putInt("preview_list_show_plugin_item", 0)
            LogUtils.d(TAG, "onPreview, count is 0")
        }
        LogUtils.d(TAG, "onPreview, count=${maxCount} size=${maxSize}")
        return previewBundle
    }

    override fun onBackup(bundle: Bundle?) {
        // Only the PhoneClone source is handled. Other sources return before anything is counted
        // or written.
        if(brEngineConfig.source != "PhoneClone") {
            LogUtils.w(TAG, "onBackup, not support this source: ${brEngineConfig.source}")
            return
        }
        val filesList = mutableListOf<File>()
        val noteBackupFolder = brEngineConfig.backupRootPath +  File.separator + NOTE_BACKUP_FOLDER
        if (brandCompat.isSupported()) {
            val noteDirectories = brandCompat.getNoteDirs()
            if (noteDirectories.isNotEmpty()) {
                for (index in noteDirectories.indices) {
                    val file = File(noteDirectories[index])
                    // listFiles is not recursive, so only files directly inside each note
                    // directory are considered.
                    file.listFiles()?.forEach {file->
                        if (brandCompat.getFilePatterns()[index].matcher(file.absolutePath).matches()) {
                            maxCount++
                            maxSize += file.length()
                            filesList.add(file)
                        }
                    }
                }
            }
        }
        LogUtils.d(TAG, "onBackup , total file count:${filesList.size} totalSize:$maxSize")
        // Index of the copied file names, one per line
        val fileList =
            FileWriter(getFileDescriptor(noteBackupFolder + File.separator + META_INFO_FOLDER + File.separator + INDEX_FILE))
        // Cancellation is checked once per file, so a copy that is already running finishes before
        // the loop stops.
        for (file in filesList) {
            if (isCancel) {
                LogUtils.d(TAG, "onBackup , isCanceled , return")
                break
            }
            // Any exception while handling one file is logged, and the loop continues with the
            // next file.
            runCatching {
                // Output is flat, so files with the same name from different directories map to
                // the same output path.
                val outPutFile = noteBackupFolder + File.separator + file.name
                if (!FileUtils.copyFile(file.absolutePath, outPutFile)) {
                    LogUtils.d(TAG, "onBackup , copy fail ${file.absolutePath} ")
                    return@runCatching
                }
                // The name is indexed and counted only when copyFile returns true.
                fileList.append(file.name).append('\n')
                completeCount++
                val progressBundle = Bundle()
                ProgressHelper.putCompletedCount(progressBundle, completeCount)
                ProgressHelper.putMaxCount(progressBundle, maxCount)
                brPluginHandler.updateProgress(progressBundle)
            }.onFailure {
                LogUtils.e(TAG, "onBackup err $it")
            }
        }
        // Closed once the loop ends, whether it finished or was cancelled, so the names appended
        // so far are written out.
        fileList.close()
        // maxCount and maxSize record what was found, not what was copied.
        val noteMetaInfo = NoteMetaInfo(NoteMetaInfo.VERSION_2,
                                        Build.BRAND,
                                        Build.MODEL,
                                        Build.VERSION.SDK_INT,
                                        maxCount,
                                        maxSize)
        FileWriter(getFileDescriptor(noteBackupFolder + File.separator + META_INFO_FOLDER + File.separator + META_INFO_FILE)).use {
            it.write(Gson().toJson(noteMetaInfo))
        }
    }

    override fun onCancel(bundle: Bundle?) {
        LogUtils.d(TAG, "onCancel")
        isCancel = true
    }

    override fun onDestroy(bundle: Bundle?): Bundle {
        // Example: if 5 files are found and 4 are copied, success is false and the result is 2. A
        // cancel before every file is copied also gives 2.
        val success = completeCount == maxCount
        val progressBundle = Bundle()
        ProgressHelper.putCompletedCount(progressBundle, completeCount)
        ProgressHelper.putMaxCount(progressBundle, maxCount)
        ProgressHelper.putBRResult(progressBundle, if (success) {
            1
        } else {
            2
        })
        LogUtils.d(TAG, "onDestroy completeCount:$completeCount maxCount:$maxCount ,success:$success isCancel:$isCancel")
        return progressBundle
    }
}
