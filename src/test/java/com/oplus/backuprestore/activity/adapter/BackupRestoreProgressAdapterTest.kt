/*
 * Builds a BackupRestoreProgressAdapter over three data items, lays it out in a
 * TransferRecyclerView and feeds it progress bundles through completeItem, then checks rows, total
 * progress and group states. Types 2 and 4 fall into one message group titled with sms_title, so
 * three items give two rows. State 4 is used here for a finished type, and 10 is the state a
 * failed group ends in.
 */
package com.oplus.backuprestore.activity.adapter

import android.os.Bundle
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.oplus.backuprestore.R
import com.oplus.foundation.activity.view.TransferRecyclerView
import com.oplus.foundation.model.AdapterConfig
import com.oplus.foundation.model.DataItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The local restore progress list: data types are grouped (SMS and MMS as one message group), the
 * list shows one row per group, and the plugin's progress bundles move the groups' states.
 */
@RunWith(RobolectricTestRunner::class)
class BackupRestoreProgressAdapterTest {

    /**
     * The application context wrapped in a MaterialComponents theme, used both for the adapter and
     * for the list it fills.
     */
    private val context = ContextThemeWrapper(
        RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_Light
    )

    private fun item(type: Int, title: String, max: Int) = DataItem(type.toString()).apply {
        this.title = title
        maxCount = max
    }

    /**
     * Type, completedCount, maxCount and state are the keys each completeItem call is fed.
     */
    private fun bundle(type: Int, completed: Int, max: Int, state: Int) = Bundle().apply {
        putString("type", type.toString())
        putInt("completedCount", completed)
        putInt("maxCount", max)
        putInt("state", state)
    }

    @Test
    fun groupsRowsAndMessageGroupFailsWhenNotAllMessagesRestored() {
        val adapter = BackupRestoreProgressAdapter(context, AdapterConfig.getInstance(context), 2)
        // Maxima of 5, 3 and 1 make 9 records in all, the base for the total progress.
        adapter.setAllData(
            arrayListOf(item(1, "Contacts", 5), item(2, "SMS", 3), item(4, "MMS", 1)), null, null, null, null
        )
        val list = TransferRecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
            // Measuring and laying out at 1080 by 1920 makes the list bind its rows as child
            // views, so titles can be read from them.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        assertEquals(2, adapter.itemCount)
        val titles = (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString()
        }
        assertEquals(listOf("Contacts", context.getString(R.string.sms_title)), titles)

        adapter.completeItem(bundle(1, 5, 5, 4))
        // Messages have not reported yet, so only the contacts' share (5 of 9 records) is done.
        assertEquals(5f / 9f, adapter.totalProgress, 0.001f)

        adapter.completeItem(bundle(2, 3, 3, 4))
        adapter.completeItem(bundle(4, 0, 1, 4))
        // Idling the main looper for a second lets delayed main-thread work run before the group
        // states are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val messages = adapter.getGroupByTitle(context.getString(R.string.sms_title))!!
        // 3 of 4 messages restored: the group ends as failed (10), though each type said "done".
        assertEquals(10, messages.mainItem.state)
        assertEquals(4, adapter.getGroupByTitle("Contacts")!!.mainItem.state)
        assertTrue(adapter.isAllFinished)
        // Only 8 of 9 records were done, yet the total reaches 1 once every group has ended,
        // whether failed or not.
        assertEquals(1f, adapter.totalProgress, 0.001f)
    }
}
