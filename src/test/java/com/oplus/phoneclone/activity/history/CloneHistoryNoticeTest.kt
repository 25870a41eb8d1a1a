/*
 * Adds a record through CloneHistoryManager, loads it with CloneHistoryNoticeViewModel and, when
 * there is content, binds the notices into a real COUIExpandableRecyclerView that is measured and
 * laid out by hand so its rows exist without a window. The load helper polls the view model's
 * loadState while idling the main looper, because the state is set back through posted work rather
 * than within the load call. The missing-record case takes its id from the one addRecord just
 * returned.
 */
package com.oplus.phoneclone.activity.history

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.garberex.appcompat.expandable.COUIExpandableRecyclerView
import com.oplus.backuprestore.R
import com.oplus.foundation.model.DataItem
import com.oplus.phoneclone.activity.history.adapter.CloneHistoryNoticeAdapter
import com.oplus.phoneclone.activity.history.viewmodel.BaseLoadingViewModel
import com.oplus.phoneclone.activity.history.viewmodel.CloneHistoryNoticeViewModel
import com.oplus.phoneclone.processor.PhoneCloneProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The record a transfer leaves lists its notices (the failure one opens to its description); a
 * transfer with no record yet shows the failed view.
 */
@RunWith(RobolectricTestRunner::class)
class CloneHistoryNoticeTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Starts loading, then checks every 10 ms, idling the main looper each time, until loadState
     * leaves STATE_LOADING or 10 seconds pass; on timeout the model is returned still loading and
     * the caller's assertion fails.
     */
    private fun load(cloneId: Int): CloneHistoryNoticeViewModel {
        val viewModel = CloneHistoryNoticeViewModel(cloneId)
        viewModel.loadNoticeData()
        val end = System.currentTimeMillis() + 10_000
        while (viewModel.loadState.value == BaseLoadingViewModel.STATE_LOADING && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return viewModel
    }

    @Test
    fun recordOfAPastTransferListsItsNotices() {
        // One restored item and one failed item are expected to give a completion notice followed
        // by a failure notice.
        val contacts = DataItem("1").apply { state = PhoneCloneProcessor.STATE_RESTORED }
        val files = DataItem("560").apply { state = PhoneCloneProcessor.STATE_FAILED }
        val cloneId = CloneHistoryManager.addRecord(listOf(contacts, files))

        val viewModel = load(cloneId)
        assertEquals(BaseLoadingViewModel.STATE_CONTENT, viewModel.loadState.value)
        val list = COUIExpandableRecyclerView(app).apply { layoutManager = LinearLayoutManager(app) }
        val adapter = CloneHistoryNoticeAdapter(app)
        list.setAdapter(adapter)
        adapter.setData(viewModel.noticeList.value)
        // Giving the list a parent and an exact 1080 by 1920 measure and layout makes the
        // RecyclerView create and bind its rows.
        FrameLayout(app).addView(list)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Reads tv_title from each row on screen; before any click only the two group rows are
        // present.
        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }
        assertEquals(listOf(app.getString(R.string.clone_history_notice_complete_title), app.getString(R.string.clone_history_notice_failed_title)), titles)
        // The failure notice opens to what happened.
        list.getChildAt(1).performClick()
        // Expanding the failure group inserts its child directly after it, so after a fresh
        // measure and layout the description is the row at index 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        assertEquals(app.getString(R.string.clone_history_notice_failed_detail),
            list.getChildAt(2).findViewById<TextView>(R.id.tv_child_desc).text.toString())
    }

    @Test
    fun noRecordYetShowsTheFailedView() {
        // The id one past the record just added is expected to have no record: loading it ends in
        // STATE_FAILED and leaves the notice list empty.
        val viewModel = load(CloneHistoryManager.addRecord(emptyList()) + 1)
        assertEquals(BaseLoadingViewModel.STATE_FAILED, viewModel.loadState.value)
        assertTrue(viewModel.noticeList.value.isEmpty())
    }
}
