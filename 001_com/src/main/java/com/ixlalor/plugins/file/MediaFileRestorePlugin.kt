/*
 * Restores pictures, audio and video by copying each selected type's folder under the restore root
 * into external storage, keeping relative paths. onPrepare records the selected type codes, and
 * onRestore passes each one in order to doRestoreFile. doRestoreFile copies file by file, reports
 * per-type progress to the plugin handler and marks the type done. onPause, onContinue and
 * onCancel share pauseLock and the isPause and isCancel flags to hold or stop the copy loop
 * between files. onDestroy reports success only when every selected type finished.
 */
package com.ixlalor.plugins.file

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import com.ixlalor.plugins.utils.FileUtils
import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin
import com.ixlalor.backup.sdk.v2.host.listener.ProgressHelper
import com.oplus.backuprestore.common.utils.DeviceUtils as AppUtil
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.media.MediaFileScanCompat
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

class MediaFileRestorePlugin : RestorePlugin() {
    private var isCancel: Boolean = false
    private var isPause: Boolean = false
    private var fileSelectType: Array<String>? = null
    private var allCompleted: Boolean = false
    private val mPicCompletedCount = AtomicInteger()
    private val mVidCompletedCount = AtomicInteger()
    private val mAudCompletedCount = AtomicInteger()
    /**
     * Maps each selected type code string to whether its restore finished; onPrepare fills it with
     * false.
     */
    private val isTypeCompletedMap = HashMap<String, Boolean>()
    private val pauseLock = Object()

    override fun onCreate(
        context: Context,
        brHandler: BRPluginHandler,
        config: BREngineConfig
    ) {
        super.onCreate(context, brHandler, config)
        Logger.d(TAG, "onCreate")
    }

    override fun onPrepare(params: Bundle): Bundle {
        isTypeCompletedMap.clear()
        val pluginParam = params.getBundle(PARAMS)
        if (pluginParam != null) {
            val selectedFileType = pluginParam.getStringArray(SELECT_FILE_TYPES)
            selectedFileType?.run {
                for (fileType in this) {
                    isTypeCompletedMap.put(fileType, false)
                }
            }
            fileSelectType = selectedFileType
        }
        return params
    }

    override fun onRestore(params: Bundle) {
        val restoreRootPath = brEngineConfig.getRestoreRootPath()
        Logger.d(TAG, "onRestore rootPath:$restoreRootPath")
        fileSelectType?.also {
            for (fileType in it) {
                // Type strings must be numeric, or toInt throws. Every code other than picture or
                // audio maps to the Video folder; for example, "64" gives root/Audio.
                val type = fileType.toInt()
                val folderPath: String = when(type) {
                    TYPE_PICTURE -> restoreRootPath + File.separator + FOLDER_IMAGE
                    TYPE_AUDIO -> restoreRootPath + File.separator + FOLDER_AUDIO
                    else -> restoreRootPath + File.separator + FOLDER_VIDEO
                }
                doRestoreFile(folderPath, fileType)
            }
        }

        // After all copying, triggers a media rescan. On a legacy OS it broadcasts a scan request
        // for the external storage root; otherwise it uses the compat scan-all call.
        if (AppUtil.isLegacyOs()) {
             val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
             intent.data = Uri.fromFile(Environment.getExternalStorageDirectory())
             context.sendBroadcast(intent)
        } else {
            MediaFileScanCompat.Companion.getInstance().mediaScanAll(4)
        }
    }

    /**
     * Counts non-ignored files recursively. For example, a folder with two images and a subfolder
     * holding one more gives 3. A path that cannot be listed gives 0.
     */
    private fun getFileNum(fromFile: File): Int {
        var i = 0
        fromFile.listFiles()?.let {
            for (file in it) {
                if (file.isDirectory()) {
                    i = i + getFileNum(File(file.getAbsolutePath()))
                } else if (!FileUtils.isIgnoredFile(file)) {
                    i = i + 1
                }
            }
            return i
        } ?: return 0
    }

    private fun doRestoreFile(restorePath: String, type: String) {
        val fromFile = File(restorePath)
        // Used as the progress maximum for this type and counted before any copy starts.
        val fileNum = getFileNum(fromFile)
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        val internalPath = externalStorageDirectory.getPath()
        fromFile.listFiles()?.apply {
            for (file in this) {
                val list = ArrayList<File>()
                // Each top-level entry is flattened by FileUtils into a list of files to copy.
                FileUtils.listAllFiles(file, list)
                for (copyFile in list) {
                    // Blocks between files while paused; onContinue and onCancel clear isPause and
                    // notify the lock to wake this loop.
                    synchronized(pauseLock) {
                        while (isPause) {
                            try {
                                Logger.info(TAG, "on pause wait lock here")
                                pauseLock.wait()
                            } catch (e: InterruptedException) {
                                Logger.w(TAG, "doRestoreFile, InterruptedException: $e")
                            }
                        }
                    }
                    // Returning here skips marking the type complete and skips isAllComplete.
                    if (isCancel) {
                        return
                    }

                    // Strips the type folder prefix to keep the relative path. For example,
                    // root/Image/DCIM/a.jpg becomes DCIM/a.jpg under the external storage root.
                    val desFile = File(internalPath, copyFile.path.replace(restorePath, ""))
                    if (!desFile.exists()) {
                        FileUtils.createDirectory(desFile.parentFile)
                    }
                    FileUtils.copyFile(copyFile, desFile)
                    MediaFileScanCompat.Companion.getInstance().scanMediaPath(desFile.absolutePath)
                    // Each type has its own counter, kept in a field across calls; the bundle
                    // carries the type, the incremented count and fileNum.
                    val atomicInteger = getFileCompleteAtomicByType(type)
                    val bundle = Bundle()
                    ProgressHelper.putFileType(bundle, type)
                    ProgressHelper.putCompletedCount(bundle, atomicInteger.incrementAndGet())
                    ProgressHelper.putMaxCount(bundle, fileNum)
                    getBRPluginHandler().updateProgress(bundle)
                }
            }
            if (!isCancel) {
                isTypeCompletedMap.put(type, true)
            }
        }
        isAllComplete()
    }

    /**
     * Unrecognised type strings share the picture counter.
     */
    private fun getFileCompleteAtomicByType(type: String) = when(type) {
        TYPE_PICTURE.toString() -> mPicCompletedCount
        TYPE_VIDEO.toString() -> mVidCompletedCount
        TYPE_AUDIO.toString() -> mAudCompletedCount
        else -> mPicCompletedCount
    }


    override fun onContinue(params: Bundle) {
        isPause = false
        synchronized(pauseLock) { pauseLock.notify() }
    }

    override fun onPause(params: Bundle) {
        isPause = true
    }

    override fun onPreview(params: Bundle): Bundle? {
        return null
    }

    /**
     * Sets allCompleted only when every map value is true; an empty map counts as complete.
     */
    private fun isAllComplete(): Boolean {
        for (e in isTypeCompletedMap.values) {
            if (!e) {
                return false
            }
        }
        allCompleted = true
        return true
    }

    override fun onCancel(params: Bundle) {
        Logger.d(TAG, "onCancel")
        isCancel = true
        isPause = false
        synchronized(pauseLock) { pauseLock.notify() }
    }

    override fun onDestroy(params: Bundle): Bundle {
        Logger.d(TAG, "onDestroy")
        val destroyResult = Bundle()
        // Result is 1 when all selected types finished, otherwise 2.
        ProgressHelper.putBRResult(destroyResult, if (allCompleted) 1 else 2)
        return destroyResult
    }

    companion object {
        private const val TAG = "MediaFileRestorePlugin"
        private const val PARAMS = "params"
        private const val SELECT_FILE_TYPES = "select_file_types"
        private const val TYPE_PICTURE = 32
        private const val TYPE_VIDEO = 96
        private const val TYPE_AUDIO = 64
        private const val FOLDER_IMAGE = "Image"
        private const val FOLDER_VIDEO = "Video"
        private const val FOLDER_AUDIO = "Audio"
    }

}
