package com.oplus.phoneclone.activity.history

import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.LogUtils
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.foundation.model.DataItem
import com.oplus.phoneclone.processor.PhoneCloneProcessor
import json.AppListJsonUtil
import notice.NoticeInfo
import java.io.File

/**
 * The records of the transfers this phone received: each one is a file (its id, then ".json")
 * under CloneRecord in the app's files, with the record's notices.
 */
object CloneHistoryManager {
    private const val TAG = "CloneHistoryManager"
    private const val RECORD_DIR = "CloneRecord"
    private const val RECORD_SUFFIX = ".json"

    /** The transfer is done: what it brought is on this phone. */
    const val NOTICE_COMPLETE = 1

    /** Some of the data did not get through. */
    const val NOTICE_FAILED = 2

    /**
     * Keeps the record of the transfer that just ended with [results] (the items it ended with);
     * its id, or 0 when it could not be written.
     */
    @JvmStatic
    fun addRecord(results: List<DataItem>): Int {
        val dir = recordDir()
        // The id is one more than the highest numeric file name; names that are not numbers are
        // skipped. With 1.json and 3.json present the next is 4; an empty folder gives 1.
        val cloneId = (dir.listFiles()?.mapNotNull { it.name.removeSuffix(RECORD_SUFFIX).toIntOrNull() }?.maxOrNull() ?: 0) + 1
        val writer = RecordWriter(File(dir, cloneId.toString() + RECORD_SUFFIX))
        // The summary notice is always the first one written; the failed notice follows only when
        // at least one item ended failed.
        writer.addNotice(NoticeInfo(NOTICE_COMPLETE, type = NoticeInfo.TYPE_SUMMARY, isGroupStart = true))
        if (results.any { it.state == PhoneCloneProcessor.STATE_FAILED }) {
            writer.addNotice(NoticeInfo(NOTICE_FAILED, descKey = "clone_history_notice_failed_detail",
                isExpandable = true, isGroupStart = true, order = 1))
        }
        // Write errors in addNotice are only logged, so the file's presence is the one sign that
        // the record was kept.
        if (!writer.exists()) {
            LogUtils.w(TAG, "addRecord: record $cloneId not written")
            return 0
        }
        LogUtils.i(TAG, "addRecord: $cloneId, ${results.size} items")
        return cloneId
    }

    /** The record of transfer [cloneId]; null when there is none. */
    @JvmStatic
    fun getRecordWriter(cloneId: Int): RecordWriter? {
        val file = File(recordDir(), cloneId.toString() + RECORD_SUFFIX)
        return if (file.isFile) RecordWriter(file) else null
    }

    @JvmStatic
    fun getNoticeIconResId(noticeId: Int): Int =
        if (noticeId == NOTICE_FAILED) R.drawable.failure_result else R.drawable.success_result

    @JvmStatic
    fun getNoticeTitleResId(noticeId: Int): Int =
        if (noticeId == NOTICE_FAILED) R.string.clone_history_notice_failed_title else R.string.clone_history_notice_complete_title

    @JvmStatic
    fun getNoticeDescResId(noticeId: Int): Int =
        if (noticeId == NOTICE_FAILED) R.string.clone_history_notice_failed_desc else R.string.clone_history_notice_complete_desc

    /**
     * Created on every call, so callers never find the folder missing.
     */
    private fun recordDir(): File = File(BackupRestoreApplication.getAppContext().filesDir, RECORD_DIR).apply { mkdirs() }

    /** One record's file: its notices, read and added to. */
    class RecordWriter(private val file: File) {

        fun exists(): Boolean = file.isFile

        /**
         * A missing, unreadable or unparsable file reads as no notices.
         */
        fun getNotices(): List<NoticeInfo> = runCatching {
            AppListJsonUtil.fromJson(file.readText(), Array<NoticeInfo>::class.java)?.toList()
        }.getOrNull() ?: emptyList()

        fun addNotice(notice: NoticeInfo) {
            // The whole array is read and written back for each notice, so an unparsable file is
            // replaced by the new notice alone.
            runCatching { file.writeText(AppListJsonUtil.toJson(getNotices() + notice)) }
                .onFailure { LogUtils.w(TAG, "addNotice: $it") }
        }
    }
}
