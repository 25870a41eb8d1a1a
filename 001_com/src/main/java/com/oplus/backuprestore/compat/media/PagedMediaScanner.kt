/*
 * Scans queued file and directory paths through a MediaScannerConnection in pages of at most 200,
 * one page at a time on a background thread. startScan snapshots the queue into pages. For each
 * page the thread stores it in pendingFiles, connects, and blocks on pageLock. When the connection
 * comes up, the listener expands the page into files, requests a scan of each one and counts
 * completions. Once the count reaches the number of files, it disconnects and sets pageDone, which
 * wakes the thread for the next page.
 */
package com.oplus.backuprestore.compat.media

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import com.oplus.backuprestore.common.utils.LogUtils
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

// 使用MediaScannerConnection来进行分页扫描
internal class PagedMediaScanner(context: Context) {
    companion object {
        private const val TAG = "OPMediaScanner"
        private const val PAGE_SIZE = 200

        private var instance: PagedMediaScanner? = null
            private set(value) {
                field = value
            }

        /**
         * Keeps one instance built from the first context passed, and later contexts are ignored.
         * The nullable return type notwithstanding, the result is never null.
         */
        fun getInstance(context: Context): PagedMediaScanner? {
            return instance ?: PagedMediaScanner(context).also { instance = it }
        }
    }

    // 页路径
    private var pendingFiles: MutableList<String?>? = null
    // 等待路径
    private val pathQueue = CopyOnWriteArrayList<String?>()
    // 翻页锁
    private val pageLock = Object()
    // 等待监听
    private var listener: PageScanListener? = null
    // 扫描连接
    private var connection: MediaScannerConnection? = null
    // 当前页完成标记
    @Volatile
    private var pageDone = false

    init {
        if (listener == null) {
            listener = PageScanListener()
        }
        if (connection == null) {
            // context非弱引用
            connection = MediaScannerConnection(context.applicationContext, listener)
        }
    }

    // 添加扫描路径
    fun enqueuePath(path: String?) {
        pathQueue.add(path)
    }

    // 清空扫描队列
    fun clearQueue() {
        pathQueue.clear()
    }

    /**
     * 异步启动MediaStore扫描
     */
    fun startScan() {
        Thread { runScanLoop() }.start()
    }

    /**
     * 执行循环扫描
     */
    private fun runScanLoop() {
        // Pages are fixed from the queue as it stands now. Paths enqueued during the scan fall
        // into no page and are removed by clearQueue at the end.
        val pages = splitIntoPages(pathQueue)
        for ((pageIndex, page) in pages) {
            LogUtils.v(TAG, "scanFiles page index = $pageIndex")
            if (page.isEmpty()) {
                LogUtils.w(TAG, "pageValue is null or empty, skip this loop")
                continue
            }

            // Reset before connecting, because the listener can set it true as soon as the
            // connection comes up. Resetting after scanPage could erase that signal and leave the
            // wait below with nothing to wake it.
            pageDone = false
            scanPage(page)

            // Blocks this worker thread until onScanCompleted has counted every collected file for
            // the page. If a page collects no files, the page is marked done right after connecting.
            synchronized(pageLock) {
                try {
                    LogUtils.v(TAG, "wait for previous to scan done !!")

                    // Rechecking pageDone in a loop means a notify sent before this thread reaches
                    // wait is not lost, and a spurious wakeup does not end the wait.
                    while (!pageDone) {
                        pageLock.wait()
                    }
                } catch (e: InterruptedException) {

                    // After an interrupt, the wait for this page ends and the loop moves on to the
                    // next page.
                    LogUtils.e(TAG, "mWaitForPreviousPageDoneLock wait exception:" + e.message)

                }
            }
        }

        clearQueue()
        LogUtils.d(TAG, "scanFiles work ALL DONE !")
    }

    // 扫描单个分页
    fun scanPage(files: MutableList<String?>) {
        // 更改当前分页数据
        pendingFiles = files
        // Connecting is what starts the page, since onMediaScannerConnected reads pendingFiles.
        // Both ways a page finishes close the connection, so each page connects again here.
        if (!connection!!.isConnected) {
            connection!!.connect()
        }
    }

    /**
     * function to split data as pages
     *
     * @param data data to split
     * @return [HashMap] paged map data
     */
    // 使用CopyOnWriteArrayList防止循环修改
    private fun splitIntoPages(data: CopyOnWriteArrayList<String?>):
            HashMap<Int, CopyOnWriteArrayList<String?>> {
        val pagedData = HashMap<Int, CopyOnWriteArrayList<String?>>()
        val count = data.size
        // Example with 450 paths: maxIndex is 2 and the pages are [0,200), [200,400) and
        // [400,450), and the loop returns once toIndex equals count. With 400 paths it returns
        // after page 1, so no empty page 2 is made. With 0 paths a single empty page 0 is
        // returned, which runScanLoop skips.
        val maxIndex = count / PAGE_SIZE
        for (pageIndex in 0..maxIndex) {
            val toIndex = Math.min(count, (pageIndex + 1) * PAGE_SIZE)
            val pagedRange = CopyOnWriteArrayList(data.subList(pageIndex * PAGE_SIZE, toIndex))
            pagedData.put(pageIndex, pagedRange)
            if (toIndex == count) {
                return pagedData
            }
            if (pageIndex == maxIndex) {
                return pagedData
            }
        }

        return pagedData
    }

    /**
     * 监听组件
     */
    internal inner class PageScanListener : MediaScannerConnection.MediaScannerConnectionClient {
        // 扫描文件
        var scanFiles: MutableList<File> = ArrayList()

        // 已扫描文件数
        var scannedCount = 0

        override fun onMediaScannerConnected() {
            LogUtils.w(TAG, "onMediaScannerConnected")
            if (pendingFiles == null) return

            collectPaths(pendingFiles)
            // A page that expands to no files gets no scan callbacks, so it has to be finished
            // here or the waiting thread would never wake.
            if (scanFiles.isEmpty()) {
                connection!!.disconnect()
                synchronized(pageLock) {
                    pageDone = true
                    pageLock.notify()
                }
                return
            }
            startRealScan(scanFiles)
        }

        override fun onScanCompleted(path: String, uri: Uri?) {
            // Completions are counted rather than matched to paths. The page ends when the count
            // equals the number of collected files.
            scannedCount++
            if (scannedCount == scanFiles.size) {
                LogUtils.v(TAG, "*** PAGE DONE ***")

                //reset
                scanFiles.clear()
                scannedCount = 0
                connection!!.disconnect()
                // 当前页完成，唤醒下一页
                synchronized(pageLock) {
                    pageDone = true
                    pageLock.notify()
                    LogUtils.v(TAG, "mWaitForPreviousPageDoneLock.notify()")
                }
            }
        }

        /**
         * function to collect scan files from paths
         *
         * @param rawPages list data to scan
         */
         fun collectPaths(rawPages: MutableList<String?>?) {
            if (rawPages.isNullOrEmpty()) {
                return
            }

            for (path in rawPages) {
                collectFile(File(path))
            }
        }

        /**
         * function to collect scan files
         *
         * @param targetFile [File] target file to scan
         */
         fun collectFile(targetFile: File) {
            // Directories are walked recursively so that only plain files are queued. listFiles
            // returns null for a path that is not a readable directory, which ends that branch.
            if (targetFile.isFile) {
                scanFiles.add(targetFile)
                return
            }

            val childFiles = targetFile.listFiles() ?: return
            for (child in childFiles) {
                collectFile(child)
            }
        }

        /**
         * function to execute real scan
         *
         * @param paths list data to scan
         */
         fun startRealScan(paths: MutableList<out File>?) {
            if (paths.isNullOrEmpty()) {
                return
            }

            LogUtils.d(TAG, "doRealScan SIZE = " + paths.size)
            val listSize = paths.size
            for (index in 0..<listSize) {
                if (connection!!.isConnected) {
                    connection!!.scanFile(paths[index].absolutePath, null)
                }
            }
        }
    }
}
