/*
 * Cloud backup version of the UI filter. It reports state 1 while running and 3 at the end,
 * prepares the processor before the shared plugin selection, and gives the apps plugin the list of
 * packages to back up. After the first plugin commit that has a rootPath, it creates tempFile.tmp
 * in that directory. At bundle finish, a fully successful run deletes that file and reports
 * success. Otherwise it picks a storage-full or write-error subtitle from the size of the backup
 * storage root and deletes the whole rootPath. In both cases it then sends the all-end bundle and
 * removes itself from the chain.
 */
package com.oplus.cloud.filter

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.ixlalor.backup.sdk.v2.host.PluginInfo
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.FileUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.foundation.utils.ResourceUtils
import app.plugin.filter.FilterChain
import processor.CacheManager
import storage.FileSizeUtils
import app.backup.util.StoragePaths
import transfer.BundleSender
import transfer.TransferData
import java.io.File
import java.io.IOException

/**
 * 云备份UI结果过滤器
 */
class BackupCloudUIFilter(handler: BundleSender?) : AbstractCloudUIFilter(handler) {

    /**
     * Stays null until a commit happens with rootPath known; it is deleted only when every plugin
     * succeeded.
     */
    private var tmpFile: File? = null

    private val backupState = 1

    private val finishState = 3

    private fun createTmpFile(rootPath: String?): File? {
        if (rootPath == null) {
            return null
        }
        val pathFile = File(rootPath)
        // A failed mkdirs is only logged. createNewFile then throws IOException, which is also
        // only logged, and the File is returned either way.
        if (!pathFile.exists() && !pathFile.mkdirs()) {
            LogUtils.w(TAG22, "createTmpFile, path.mkdirs failed!")
        }
        val tmpFile = File(pathFile, "tempFile.tmp")
        if (!tmpFile.exists()) {
            try {
                tmpFile.createNewFile()
            } catch (e: IOException) {
                LogUtils.e(TAG22, " exception :${e.message}")
            }
        }
        return tmpFile
    }

    private fun deleteTmpFile(tmpFile: File?) {
        // A null or missing file is skipped quietly; only a failed delete is logged.
        if (tmpFile != null && tmpFile.exists() && !tmpFile.delete()) {
            LogUtils.w(TAG22, "deleteTmpFile, tmpFile.delete failed! $tmpFile")
        }
    }

    override fun getBackupState(): Int {
        return backupState
    }

    override fun getFinishState(): Int {
        return finishState
    }

    override fun getResultMessage(resultCode: Int, resultSuccess: Int): Int {
        return if (resultCode == resultSuccess) R.string.backup_success else R.string.backup_restore_app_backup_fail
    }

    override fun processData(transferData: TransferData, processor: CacheManager) {
        // Runs before the superclass's plugin selection, which ends by calling initPlugins and
        // backup.
        processor.prepareBackup()
        super.processData(transferData, processor)
    }

    override fun buildParams(transferData: TransferData?): Bundle {
        val bundle = Bundle()
        if (transferData != null) {
            // Copies backupPackages into a String array under "params"; a null transferData gives
            // an empty bundle.
            val backupPackages = arrayOfNulls<String>(transferData.backupPackages.size)
            for (i in backupPackages.indices) {
                backupPackages[i] = transferData.backupPackages[i]
            }
            bundle.putStringArray("params", backupPackages)
        }
        return bundle
    }

    override fun onBundleFinish(filter: FilterChain.FilterStage, bundle: Bundle, context: Context) {
        super.onBundleFinish(filter, bundle, context)
        val backupData = Bundle()
        val appContext = context.applicationContext
        var resultSuccess = isAllSuccessful()
        if (resultSuccess) {
            deleteTmpFile(tmpFile)
            backupData.putBoolean("is_success", true)
        } else {
            if (state == 0) {//用户没有手动取消整个备份流程
                // Measures whichever storage root rootPath lies under; if it lies under neither,
                // downloadedSize stays 0 and the storage-full text is chosen. Example: 100 MB
                // written is at or below 314572800 bytes (300 × 1024 × 1024) and gives storage
                // full, while 500 MB gives the write-error text.
                val backupPath = StoragePaths.getBackupPath()
                var downloadedSize = 0L //已下载的大小
                if (rootPath?.contains(backupPath) == true) {
                    downloadedSize = FileSizeUtils.getSize(backupPath)
                } else {
                    //如果备份路径在alpha路径中，则换一下路径。
                    StoragePaths.getAlternatePath()?.let { alphaPath ->
                        if (rootPath?.contains(alphaPath) == true) {
                            downloadedSize = FileSizeUtils.getSize(alphaPath)
                        }
                    }
                }
                //已下载的大小小于300M，则是内存空间不足
                if (downloadedSize <= 314572800L) {
                    val summary = appContext.getString(
                        ResourceUtils.selectString(
                            R.string.backup_complete_summary_storage_full,
                            R.string.backup_complete_summary_storage_full_new
                        )
                    )
                    backupData.putString("subTitle", summary)
                } else {
                    val summary = appContext.getString(R.string.backup_complete_summary_write_error)//写错误
                    backupData.putString("subTitle", summary)
                }
            } else {
                LogUtils.v(TAG22, "allEnd backup failed, is user cancel.")
            }
            //备份失败时，删除整个备份目录
            LogUtils.e(TAG22, "allEnd backup failed, delete all files:$rootPath")
            // Runs on every failed run, whether or not state was 0.
            FileUtils.deleteFileOrFolder(rootPath?.let(::File))
        }
        backupData.putInt("is_cancel", state)
        handler.sendAllEnd(backupData)
        LogUtils.i(TAG22, "allEnd bundle$bundle")
        filterChain?.remove(getName())
    }

    /**
     * The delete runs on a new thread so this callback does not wait for it. The thread reads
     * rootPath when it runs, and state is set here as well as in the superclass.
     */
    override fun onContextReady(filter: FilterChain.FilterStage, context: Context) {
        state = 1
        if (!TextUtils.isEmpty(rootPath)) {
            //在子线程中清理根目录下的文件
            Thread { deleteRootDirectory(this) }.start()
        }
        super.onContextReady(filter, context)
    }

    override fun onPluginCommit(filter: FilterChain.FilterStage, plugin: PluginInfo, bundle: Bundle, context: Context) {
        super.onPluginCommit(filter, plugin, bundle, context)
        if (tmpFile == null) {
            // Retried on each commit until rootPath is set, since createTmpFile returns null for a
            // null path.
            tmpFile = createTmpFile(rootPath)
        }
    }

    companion object {
        const val TAG22 = "BackupCloudUIFilter"

        fun deleteRootDirectory(filter: BackupCloudUIFilter) {
            LogUtils.i(TAG22, "deleteFile mRootPath: ${filter.rootPath}")
            // Uses filter.rootPath as it is when this runs, not when the thread was started.
            FileUtils.deleteFileOrFolder(File(filter.rootPath))
        }
    }
}
