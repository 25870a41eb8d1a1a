package com.oplus.phoneclone.activity.newphone.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oplus.backuprestore.R
import com.oplus.backuprestore.databinding.ItemParentPhoneCloneReportBinding
import com.oplus.backuprestore.databinding.ItemPhoneCloneCompleteFunctionBinding
import com.oplus.backuprestore.databinding.ItemProgressListChildLayoutBinding
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.model.DataItem
import com.oplus.phoneclone.activity.history.adapter.CloneHistoryNoticeAdapter
import com.oplus.phoneclone.activity.history.viewmodel.CloneHistoryNoticeViewModel
import com.oplus.phoneclone.activity.newphone.PhoneCloneDetailsActivity
import com.oplus.phoneclone.activity.newphone.adapter.bean.ReportGroupItem
import com.oplus.phoneclone.activity.newphone.viewmodel.PhoneCloneReceiveUIViewModel
import com.oplus.phoneclone.processor.PhoneCloneProcessor
import common.base.transfer.version.VersionInfo
import kotlinx.coroutines.launch
import transfer.DataTransferData

/**
 * The new phone's report list: a group row per data type with what was restored (a group with
 * items under it opens and closes them, any other opens the transfer's details), the code book
 * row when the code book came along (it asks for the lock screen before the code book can be
 * used), and at the end the function row with the notices of this transfer's record.
 */
class PhoneCloneCompleteAdapter(private val context: Context, private val supportCodebook: Boolean) :
    RecyclerView.Adapter<PhoneCloneCompleteAdapter.BindingHolder>() {

    companion object {
        private const val TYPE_GROUP = 1
        private const val TYPE_CHILD = 2
        private const val TYPE_FUNCTION = 3
        /**
         * Id of the made-up DataItem behind the code book row.
         */
        private const val CODEBOOK_TYPE = "1290"
        /**
         * Sentinel compared by identity. A bare Any can't equal a group or a child row.
         */
        private val FUNCTION_ROW = Any()
    }

    class BindingHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)

    private var groups: List<ReportGroupItem> = emptyList()
    private var codebookItem: ReportGroupItem? = null

    /** The rows: the groups (each followed by its items when open), the code book, the function row. */
    private val rows = ArrayList<Any>()
    private var cloneId = 0

    fun setData(data: DataTransferData, phoneInfo: VersionInfo?, resultItems: List<DataItem>) {
        groups = resultItems.map { ReportGroupItem(it, supportExpand = false) }
        codebookItem = if (supportCodebook) {
            ReportGroupItem(DataItem(CODEBOOK_TYPE).apply { title = context.getString(R.string.phone_clone_codebook_title) },
                supportExpand = false)
        } else null
        // Must be set before the function row's holder is created, because bindNotices reads it
        // then and not on bind.
        cloneId = data.cloneId
        buildRows()
    }

    private fun buildRows() {
        rows.clear()
        groups.forEach { group ->
            rows.add(group)
            // A group's items follow it only while isEditable is true.
            if (group.isEditable) rows.addAll(group.childItems)
        }
        codebookItem?.let { rows.add(it) }
        rows.add(FUNCTION_ROW)
        // Rows may be added or removed in the middle, so the whole list is rebound.
        notifyDataSetChanged()
    }

    /**
     * NO_POSITION when the code book isn't supported.
     */
    fun getCodebookPosition(): Int = codebookItem?.let { rows.indexOf(it) } ?: RecyclerView.NO_POSITION

    /**
     * Same activity-scoped instance the screen uses. False when the context isn't a
     * ComponentActivity.
     */
    private fun isCodebookVerified(): Boolean = (context as? ComponentActivity)
        ?.let { ViewModelProvider(it)[PhoneCloneReceiveUIViewModel::class.java].isCodebookVerified() } ?: false

    /** Whether the code book still waits for the lock screen check. */
    fun isCodebookNeedVerify(holder: RecyclerView.ViewHolder?): Boolean = supportCodebook && !isCodebookVerified()

    /** Shows the code book row's state again (after the lock screen check). */
    fun refreshCodebookItem(holder: RecyclerView.ViewHolder?) {
        val position = getCodebookPosition()
        if (position != RecyclerView.NO_POSITION) notifyItemChanged(position)
    }

    /**
     * Groups, the code book row included, are tested first. Everything that is neither a group nor
     * FUNCTION_ROW is a child.
     */
    override fun getItemViewType(position: Int): Int = when (rows[position]) {
        is ReportGroupItem -> TYPE_GROUP
        FUNCTION_ROW -> TYPE_FUNCTION
        else -> TYPE_CHILD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingHolder {
        val inflater = LayoutInflater.from(parent.context)
        return BindingHolder(when (viewType) {
            TYPE_GROUP -> ItemParentPhoneCloneReportBinding.inflate(inflater, parent, false)
            TYPE_CHILD -> ItemProgressListChildLayoutBinding.inflate(inflater, parent, false)
            else -> ItemPhoneCloneCompleteFunctionBinding.inflate(inflater, parent, false).also { bindNotices(it) }
        })
    }

    override fun onBindViewHolder(holder: BindingHolder, position: Int) {
        val row = rows[position]
        when (val binding = holder.binding) {
            is ItemParentPhoneCloneReportBinding -> bindGroup(binding, row as ReportGroupItem)
            is ItemProgressListChildLayoutBinding -> {
                binding.setItemData(row as IItem)
                binding.executePendingBindings()
            }
        }
    }

    private fun bindGroup(binding: ItemParentPhoneCloneReportBinding, group: ReportGroupItem) {
        binding.setReportItemData(group)
        binding.executePendingBindings()
        val root = binding.root
        // No arrow on collapsed groups or on the code book row.
        binding.reportItemArrow.visibility = if (group.isCollapsed || group === codebookItem) View.GONE else View.VISIBLE
        if (group === codebookItem) {
            binding.reportItemSummary.setText(if (isCodebookVerified()) R.string.phone_clone_codebook_ready else R.string.phone_clone_codebook_verify)
            // Drops the listener of a group this holder showed before; the fragment's own stays.
            if (root.id != R.id.codebook_tips_layout) root.setOnClickListener(null)
            // Marks the holder showing the code book. Other groups reset it to NO_ID below, so a
            // recycled holder doesn't keep it.
            root.id = R.id.codebook_tips_layout
            // The code book row gets no failed text and no listener from here.
            return
        }
        root.id = View.NO_ID
        // Runs after executePendingBindings, so the failed text overrides what the binding set.
        if (group.state == PhoneCloneProcessor.STATE_FAILED) {
            binding.reportItemText.setText(R.string.phone_clone_complete_row_failed)
        }
        // Set on every bind, replacing a recycled holder's listener.
        root.setOnClickListener {
            if (group.isCollapsed) {
                group.setExpanded(!group.isEditable)
                buildRows()
            } else {
                // Starting an activity from a context that isn't an activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(Intent(context, PhoneCloneDetailsActivity::class.java)
                    .addFlags(if (context is ComponentActivity) 0 else Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }

    /** Lists the notices of this transfer's record in the function row; it stays hidden without any. */
    private fun bindNotices(binding: ItemPhoneCloneCompleteFunctionBinding) {
        // Without a ComponentActivity no notices are loaded and the row stays hidden.
        val activity = context as? ComponentActivity ?: return
        val history = binding.historyReportList
        val noticeAdapter = CloneHistoryNoticeAdapter(context)
        history.historyNoticeList.layoutManager = LinearLayoutManager(context)
        history.historyNoticeList.setAdapter(noticeAdapter)
        val id = cloneId
        // Keyed by the record id, so each record has its own view model in the activity's store.
        // The initializer runs only when none exists for the key.
        val viewModel = ViewModelProvider(activity, viewModelFactory { initializer { CloneHistoryNoticeViewModel(id) } })
            .get("clone_history_$id", CloneHistoryNoticeViewModel::class.java)
        viewModel.loadNoticeData()
        // Collected in the activity's scope, so it lasts as long as the activity, not the holder.
        activity.lifecycleScope.launch {
            viewModel.noticeList.collect { notices ->
                if (notices.isNotEmpty()) {
                    noticeAdapter.setData(notices)
                    history.root.visibility = View.VISIBLE
                }
            }
        }
    }

    /** A row that comes (back) on screen shows; the page fades only the row that scrolls off at the top. */
    override fun onViewAttachedToWindow(holder: BindingHolder) {
        holder.itemView.alpha = 1f
    }

    override fun getItemCount(): Int = rows.size
}
