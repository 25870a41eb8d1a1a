/*
 * Launches WeChatMigrateActivity through Robolectric and reads its action bar title and the
 * migrate_list adapter. The adapter is expected to hold six entries, and the first row's
 * migrate_step_text holds step one's string, so the steps are listed in order from the top.
 */
package com.oplus.phoneclone.activity.newphone

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oplus.backuprestore.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The guide to moving chat history lists its steps under its title.
 */
@RunWith(RobolectricTestRunner::class)
class WeChatMigrateActivityTest {

    @Test
    fun listsTheMigrationSteps() {
        val activity = Robolectric.buildActivity(WeChatMigrateActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.wechat_migrate_method_title), activity.supportActionBar?.title)
        val list = activity.findViewById<RecyclerView>(R.id.migrate_list)
        assertEquals(6, list.adapter!!.itemCount)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.migrate_step_text)
        assertEquals(activity.getString(R.string.wechat_migrate_method_step1), first.text)
    }
}
