/*
 * Feeds an expandable list with notice entries: one group row per NoticeInfo, each optionally
 * followed by a single description child row. setData replaces the shared items list with a copy
 * sorted by order and redraws everything. The count, get and bind methods all read that list by
 * position. Group holders resolve title, description and icon from string keys, falling back to
 * the notice id through CloneHistoryManager, and pick a top margin and position-in-group value
 * from the row's place and expanded state. Child holders rebuild their text through getChild on
 * every bind.
 */
package com.oplus.phoneclone.activity.history.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.expandable.COUIExpandableRecyclerView
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.databinding.ExpandableListChildItemUnsupportBinding
import com.oplus.backuprestore.databinding.ExpandableListGroupItemNoticeBinding
import com.oplus.phoneclone.activity.history.CloneHistoryManager
import com.oplus.phoneclone.utils.StringResourceUtils
import expandable.UnsupportChildItem
import notice.NoticeInfo
import java.util.Comparator

class CloneHistoryNoticeAdapter(context: Context) : COUIExpandableRecyclerView.Adapter() {
    companion object {
        const val TAG = "CloneHistoryNoticeAdapter"
        const val TYPE_GROUP = 0
        const val TYPE_CHILD = 1
    }

    /**
     * Keeps the application context so the adapter does not hold on to an activity; every resource
     * and string lookup below goes through it.
     */
    private val mContext: Context = context.applicationContext
    /**
     * Public and mutable, but only setData keeps it sorted and tells the view to refresh.
     */
    val items: MutableList<NoticeInfo> = mutableListOf<NoticeInfo>()

    fun setData(notices: List<NoticeInfo>) {
        items.clear()
        // sortedWith returns a new list and is a stable sort, so notices with equal order keep the
        // order they arrived in.
        items.addAll(notices.sortedWith(IdComparator()))
        LogUtils.d(TAG, "setData: ${items.size} items")
        notifyDataSetChanged() // 全量更新所有数据
    }

    override fun getGroupCount(): Int = items.size

    /**
     * Out-of-range positions return 0 instead of throwing. Type 1 notices never have a child; any
     * other notice has exactly one only when it is expandable and has a descKey. For example,
     * isExpandable true with an empty descKey gives 0.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        if (groupPosition < 0 || groupPosition >= items.size) {
            return 0
        }
        val item = items[groupPosition]
        return if (item.type == 1) {
            0
        } else {
            if (item.isExpandable && !item.descKey.isNullOrEmpty()) 1 else 0
        }
    }

    override fun getGroup(groupPosition: Int): NoticeInfo {
        return items[groupPosition]
    }

    /**
     * Unlike getChildrenCount, this has no bounds check, so callers must pass a valid group index.
     * childPosition is ignored because a group has at most one child, built fresh from descKey on
     * each call.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): UnsupportChildItem {
        val id = items[groupPosition]
        val descText = StringResourceUtils.getStringByName(mContext, id.descKey)
        return UnsupportChildItem(descText)
    }

    /**
     * Ids are plain positions, so the same notice can get a different id after setData reorders
     * items.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun onCreateGroupView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The cast only succeeds if this layout generates ExpandableListGroupItemNoticeBinding;
        // otherwise it throws ClassCastException.
        var binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), R.layout.expandable_list_group_item_notice, parent, false)
        return ParentViewHolder(binding as ExpandableListGroupItemNoticeBinding)
    }

    override fun onCreateChildView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var binding2 = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), R. layout.expandable_list_child_item_unsupport, parent, false)
        return ChildrenViewHolder(binding2 as ExpandableListChildItemUnsupportBinding)
    }

    override fun onBindGroupView(groupPosition: Int, isExpanded: Boolean, holder: RecyclerView.ViewHolder) {
        (holder as ParentViewHolder).bind(groupPosition, isExpanded)
    }

    override fun onBindChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        holder: RecyclerView.ViewHolder
    ) {
        (holder as ChildrenViewHolder).bind(groupPosition, childPosition)
    }

    override fun onRestoreView(holder: RecyclerView.ViewHolder?, flatListPos: Int) {
        // No-op.
    }


    /**
     * Declared inner so it can read the adapter's items and mContext.
     */
    inner class ParentViewHolder(val binding: ExpandableListGroupItemNoticeBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int, isExpanded: Boolean) {
            // A position outside the list leaves the recycled views showing whatever they were
            // last bound to.
            if (position >= 0 && position < items.size) {
                val notice = items[position]
                binding.setNotice(notice)
                // 从 noticeId 获取图标资源 ID
                val iconResId: Int = CloneHistoryManager.getNoticeIconResId(notice.noticeId)
                // A non-empty titleKey is looked up by resource name; otherwise the title comes
                // from the id-based mapping. The description below follows the same rule.
                val titleResId: Int = if (!notice.titleKey.isNullOrEmpty()) {
                    StringResourceUtils.getResourceId(mContext, notice.titleKey)
                } else {
                    CloneHistoryManager.getNoticeTitleResId(notice.noticeId)
                }

                val descResId: Int = if (!notice.descKey.isNullOrEmpty()) {
                    StringResourceUtils.getResourceId(mContext, notice.descKey)
                } else {
                    CloneHistoryManager.getNoticeDescResId(notice.noticeId)
                }

                val noticeTitle = StringResourceUtils.getStringById(mContext, titleResId)
                val noticeDesc = StringResourceUtils.getStringById(mContext, descResId)

                LogUtils.d(TAG, "bindTo: groupPosition=$position, noticeId=${notice.noticeId}, title=$noticeTitle, desc=$noticeDesc")

                binding.tvTitle.setText(noticeTitle)
                binding.tvDesc.setText(noticeDesc)
                binding.ivIcon.setImageResource(iconResId)
                binding.expandIndicator.setExpanded(isExpanded, false)

                // The first row that starts a group gets the single margin, any later group start
                // gets the large margin, and every other row gets the normal margin. For example,
                // position 3 with isGroupStart true uses the large margin.
                val titleTopMarginSize: Int = if (position != 0 && notice.isGroupStart) {
                    mContext.resources.getDimensionPixelOffset(R.dimen.expandable_large_top_margin)
                } else if (position == 0 && notice.isGroupStart) {
                    mContext.resources.getDimensionPixelOffset(R.dimen.expandable_single_top_margin)
                } else {
                    mContext.resources.getDimensionPixelOffset(R.dimen.expandable_normal_top_margin)
                }
                val headTitle: View = binding.headTitle
                // Assumes the parent gives this view MarginLayoutParams. Assigning layoutParams
                // back is what requests the new layout.
                val layoutParams = headTitle.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = titleTopMarginSize
                headTitle.layoutParams = layoutParams
                // Expanded groups pass 1 and collapsed groups pass 4; child rows pass 3.
                binding.itemLayout.setPositionInGroup(if (isExpanded) 1 else 4)
                // Applies the pending setNotice binding at once, so a recycled row does not
                // briefly show the previous notice.
                binding.executePendingBindings()
            }
        }
    }

    inner class ChildrenViewHolder(val binding: ExpandableListChildItemUnsupportBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(groupPosition: Int, childPosition: Int) {
            // Calls back into the adapter, so the description string is resolved again on every
            // bind.
            val childItem: UnsupportChildItem = this@CloneHistoryNoticeAdapter.getChild(groupPosition, childPosition)
            binding.setItem(childItem)
            binding.executePendingBindings()
            binding.itemLayout.setPositionInGroup(3)
        }
    }

    /**
     * Sorts ascending by order; setData uses it to arrange the group rows.
     */
    class IdComparator : Comparator<NoticeInfo> {
        override fun compare(o1: NoticeInfo, o2: NoticeInfo): Int {
            return compareValues(o1.order, o2.order)
        }
    }
}
