/*
 * Shows transfer progress details in a list. onCreate takes the progress adapter held by the
 * application object, turns progress on and attaches it to the recycler view. Each onResume asks
 * ActivityUtils whether the HeyTap entry should be shown and then switches the layout on the UI
 * thread. It shows either the HeyTap banner with its clickable link and scroll divider, or the
 * plain divider line with the list padded below the app bar. onDestroy detaches the adapter,
 * because it comes from the application object rather than being created here.
 */
package com.oplus.phoneclone.activity.newphone

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.DisplayMetrics
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.COUILinearLayoutManager

import com.google.android.material.appbar.AppBarLayout
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.backuprestore.common.utils.Logger
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.foundation.activity.view.ClickSpan
import com.oplus.foundation.activity.view.DividerView
import com.oplus.foundation.activity.view.TransferItemAnimator
import com.oplus.foundation.activity.view.TransferRecyclerView
import com.oplus.backuprestore.common.utils.ActivityUtils

import java.util.Locale

/**
 * while progressing,show the detail info
 */
class PhoneCloneDetailsActivity : BaseStatusBarActivity() {

    /**
     * Set at the start of onCreate, before initRecyclerView reads it; the cast throws if the
     * application context is not a BackupRestoreApplication.
     */
    private lateinit var mApplication: BackupRestoreApplication
    private var recyclerView: TransferRecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mApplication =
            this.applicationContext as BackupRestoreApplication
        setContentView(R.layout.progress_details)
        initToolBar()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        // The application context is passed to the adapter, not this activity.
        val context = BackupRestoreApplication.getAppContext()
        val progressAdapter = mApplication.getProgressAdapter()
        // If the application has no adapter, this block is skipped and the list gets a null
        // adapter.
        progressAdapter?.apply {
            this.context = context
            progressEnabled = true
        }
        // The display width in pixels is handed to TransferItemAnimator.
        val metrics = DisplayMetrics()
        windowManager!!.defaultDisplay.getMetrics(metrics)

        // If the view is missing, recyclerView stays null and every later ?. call on it is
        // skipped.
        recyclerView = findViewById<TransferRecyclerView>(R.id.details_recycler_view)?.apply {
            this.layoutManager = COUILinearLayoutManager(context)
            this.itemAnimator = TransferItemAnimator(metrics.widthPixels)
            this.adapter = progressAdapter
        }
        recyclerView?.let { ViewCompat.setNestedScrollingEnabled(it, true) }
    }

    override fun onResume() {
        super.onResume()
        // runOnUiThread makes sure the result is applied on the main thread, whatever thread the
        // callback runs on.
        ActivityUtils.checkHeytapAvailable(object : ActivityUtils.ResultCallback {
            override fun showResult(block: Boolean) {
                this@PhoneCloneDetailsActivity.runOnUiThread {
                    setHeytapLayout(block)
                }
            }
        })
    }

    private fun setHeytapLayout(isShow: Boolean) {
        val heytapLayout =
            findViewById<LinearLayout>(R.id.heytap_layout)
        val dividerLine = findViewById<View>(R.id.divider_line)
        if (isShow) {
            heytapLayout.visibility = View.VISIBLE
            // The divider view lives in the com.ixlalor resource package, while the else branch
            // looks it up through R; both must resolve to the same view.
            val divider = findViewById<DividerView>(com.ixlalor.backuprestore.R.id.detail_divider_view)
            dividerLine.visibility = View.GONE
            recyclerView?.apply {
                // A fixed top padding from resources; scrolling up by the full measured height
                // brings the list back to its start so the first item sits below the padding.
                setPadding(0, resources.getDimensionPixelOffset(R.dimen.details_recycler_view_padding_top), 0, 0)
                clipToPadding = false
                scrollBy(0, -measuredHeight)
            }

            // The HeyTap divider becomes the list's scroll divider only in this branch; the else
            // branch hides it.
            recyclerView?.setScrollDividerView(divider)
            setupHeytapLink()
        } else {
            heytapLayout.visibility = View.GONE
            findViewById<DividerView>(R.id.detail_divider_view).visibility = View.GONE
            dividerLine.visibility = View.VISIBLE
            val appBarLayout = findViewById<View>(R.id.appBarLayout) as AppBarLayout
            // Posting waits until the app bar has been laid out, so measuredHeight is real. For
            // example, a 200 px bar plus a 24 px margin gives a 224 px top padding.
            appBarLayout.post {
                recyclerView?.apply {
                    setPadding(
                            0,
                            appBarLayout.measuredHeight +
                                    resources.getDimensionPixelOffset(R.dimen.toolbar_faqs_margin), 0, 0
                    )
                    clipToPadding = false
                    scrollBy(0, -measuredHeight)
                }
            }
        }
    }

    private fun setupHeytapLink() {
        val contentView =
            findViewById<TextView>(R.id.goto_heytap)
        val gotoHeyTapText = getString(R.string.dialog_setting_ok)
        val tipsText = getString(R.string.phone_clone_finish_tip_heytap)
        // The link text is put into the tip and then found again, so the span covers exactly that
        // text. For example, link text of length 4 found at index 10 gives a span from 10 to 14.
        val tipsContent = String.format(tipsText, gotoHeyTapText)
        val tipsSpannable =
            SpannableStringBuilder(tipsContent)
        val startIndex = tipsContent.indexOf(gotoHeyTapText)
        val endIndex = startIndex + gotoHeyTapText.length
        val clickSpan =
            ClickSpan(this, R.color.span_text_color)
        clickSpan.setClickAction(object :
            () -> Unit {
            // A failed jump is only logged, and the transition override is skipped.
            override fun invoke() {
                try {
                    ActivityUtils.jumpToHeytap(
                            this@PhoneCloneDetailsActivity,
                            "PhoneClone"
                    )
                    overridePendingTransition(
                            R.anim.activity_open_slide_enter,
                            R.anim.activity_open_slide_exit
                    )
                } catch (e: Exception) {
                    Logger.d(
                            TAG,
                            "jumpToHeyTap failed"
                    )
                }
            }
        })
        try {
            // If a translation drops the placeholder, indexOf returns -1 and setSpan throws
            // IndexOutOfBoundsException.
            tipsSpannable.setSpan(
                    clickSpan,
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (exception: IndexOutOfBoundsException) {
            Logger.d(
                    TAG, "this language has not been translated"
            )
            // Returning here leaves the text view as the layout defined it, with no link.
            return
        }
        contentView.text = tipsSpannable
        // A transparent highlight hides the colour flash when the link is tapped.
        contentView.highlightColor =
            ContextCompat.getColor(this, R.color.transparent)
        // Text direction follows the default locale, so right-to-left languages lay out correctly.
        contentView.textDirection =
            TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
        // Without a LinkMovementMethod, the span in the text would not receive clicks.
        contentView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d(TAG, "onDestroy")
        // Detaching lets the adapter that came from the application stop referencing this
        // activity's list.
        recyclerView?.adapter = null
    }

    companion object {
        private const val TAG = "PhoneCloneDetailsActivity"
    }

    override fun initToolBar() {
        // The toolbar id comes from a different resource package than the other views; the
        // navigation button finishes the activity.
        mToolBar = findViewById(com.oplus.mediaplayer.R.id.toolbar)
        setSupportActionBar(mToolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.migrate_details_title)
        mToolBar.setNavigationOnClickListener {
            finish()
        }
    }
}
