/*
 * Loads the notices recorded for one clone id on the IO dispatcher, sorts them by order and
 * publishes them through noticeList, with the inherited loading, content and failed states
 * reporting each outcome.
 */
package com.oplus.phoneclone.activity.history.viewmodel

import androidx.lifecycle.viewModelScope
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.phoneclone.activity.history.CloneHistoryManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import notice.NoticeInfo as NoticeItem

/**
 * 迁移记录-提示 viewModel
 */
class CloneHistoryNoticeViewModel(private val cloneId: Int) : BaseLoadingViewModel(tag = TAG) {

    companion object {
        const val TAG = "CloneHistoryNoticeViewModel"
    }

    /**
     * Written only when a load returns at least one notice; an empty result keeps the previous
     * list.
     */
    val noticeList = MutableStateFlow<List<NoticeItem>>(emptyList())

    /**
     * 加载记录数据
     */
    fun loadNoticeData() {
        // Ids of zero or below fail before any coroutine starts, e.g. cloneId = 0 shows the failed
        // view at once.
        if (cloneId <= 0) {
            LogUtils.w(TAG, "loadNoticeData: invalid cloneId=$cloneId")
            showFailed()
            return
        }
        showLoading()
        viewModelScope.launch {
            runCatching {
                val noticeDataList = withContext(Dispatchers.IO) {
                    loadWithTimeout {
                        // A missing record writer counts as an empty list, which then leads to the
                        // failed view.
                        CloneHistoryManager.getRecordWriter(cloneId)?.getNotices() ?: emptyList()
                    }.sortedBy { it.order }
                }
                LogUtils.i(
                    TAG,
                    "loadNoticeData: cloneId=$cloneId, noticeCount=${noticeDataList.size}"
                )
                if (noticeDataList.isNotEmpty()) {
                    noticeList.value = noticeDataList
                    showContent()
                } else {
                    LogUtils.w(TAG, "loadNoticeData: noticeList is empty, show failed view")
                    showFailed()
                }
            }.onFailure {
                LogUtils.e(TAG, "loadNoticeData error: ${it.message}")
                // A timeout is only logged here; every other error shows the failed view.
                if (it !is TimeoutCancellationException) showFailed()
            }
        }
    }
}
