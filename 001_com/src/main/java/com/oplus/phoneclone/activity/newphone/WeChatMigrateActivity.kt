/*
 * Help screen that lists six WeChat migration steps, each with its text and an optional picture.
 * After the toolbar is set up, a runnable posted to the app bar pads the list below the bar once
 * it has been measured. The list is given a linear layout manager and the step adapter, and nested
 * scrolling is turned on.
 */
package com.oplus.phoneclone.activity.newphone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.COUILinearLayoutManager
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.base.BaseStatusBarActivity

class WeChatMigrateActivity : BaseStatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wechat_migrate)
        initToolBar()
        val list = findViewById<COUIRecyclerView>(R.id.migrate_list)
        val appBar = findViewById<View>(R.id.appBarLayout) as AppBarLayout
        // The runnable runs after layout, so the app bar height it reads is not zero, even though
        // the adapter is set only afterwards.
        appBar.post(ScrollPaddingRunnable(list, appBar))

        list.layoutManager = COUILinearLayoutManager(this)
        list.adapter = RecyclerAdapter()
        ViewCompat.setNestedScrollingEnabled(list, true)
    }

    override fun initToolBar() {
        mToolBar = this.findViewById(com.oplus.mediaplayer.R.id.toolbar)
        setSupportActionBar(mToolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.wechat_migrate_method_title)
        mToolBar.setNavigationOnClickListener { finish() }
    }

    /**
     * The top padding equals the app bar height plus a margin, for example 180 + 24 = 204 px.
     * Scrolling up by the list's full height returns it to the first step.
     */
    private class ScrollPaddingRunnable(
        private val recyclerView: COUIRecyclerView,
        private val appBarLayout: AppBarLayout
    ) : Runnable {
        override fun run() {
            recyclerView.setPadding(
                0,
                appBarLayout.measuredHeight +
                        recyclerView.resources.getDimensionPixelOffset(R.dimen.toolbar_faqs_margin), 0, 0
            )
            // With clipToPadding off, items can scroll through the padded area under the app bar.
            recyclerView.clipToPadding = false
            recyclerView.scrollBy(0, -recyclerView.measuredHeight)
        }
    }

    inner class RecyclerAdapter : RecyclerView.Adapter<RecyclerAdapter.VH>() {
        /**
         * This array sets the item count; stepImageIds is read at the same position, so both
         * arrays must keep the same length.
         */
        private val stepTextIds = arrayOf(
            R.string.wechat_migrate_method_step1,
            R.string.wechat_migrate_method_step2,
            R.string.wechat_migrate_method_step3,
            R.string.wechat_migrate_method_step4,
            R.string.wechat_migrate_method_step5,
            R.string.wechat_migrate_method_step6
        )

        /**
         * A null entry means the step has no picture. Passing null to setImageDrawable also clears
         * a picture left from a recycled holder, as for steps 1, 5 and 6.
         */
        private val stepImageIds = arrayOf(
            null, R.drawable.img_step2,
            R.drawable.img_step3, R.drawable.img_step4, null, null
        )

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view =
                LayoutInflater.from(this@WeChatMigrateActivity)
                    .inflate(R.layout.activity_wechat_migrate_item, parent, false)
            return VH(view)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            holder.stepText?.text = getString(stepTextIds[position])
            holder.stepImage?.setImageDrawable(stepImageIds[position]?.let { getDrawable(it) })
        }

        override fun getItemCount() = stepTextIds.size

        inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The lookups may return null, and onBindViewHolder then skips that view.
             */
            val stepText: TextView? = itemView.findViewById(R.id.migrate_step_text)
            val stepImage: ImageView? = itemView.findViewById(R.id.migrate_step_image)
        }
    }
}
