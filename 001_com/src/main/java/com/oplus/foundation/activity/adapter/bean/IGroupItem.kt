package com.oplus.foundation.activity.adapter.bean

import android.content.Context

/**
 * A group is itself an IItem, so it can be parceled and sorted like any single entry, while
 * wrapping a main item and its children.
 */
interface IGroupItem : IItem {
    /**
     * group是否折叠
     */
    val isCollapsed: Boolean
    /**
     * @return the main item
     */
    val item: IItem

    /**
     * 获取group下可执行子项
     */
    val childItems: List<IItem>

    /**
     * 设置group的expanded
     */
    fun setExpanded(expanded: Boolean)

    /**
     * group是否enable
     */
    val isEnabledGroup: Boolean

    /**
     * 是否所有子项已checked
     */
    val isAllChecked: Boolean

    /**
     * 可操作子项个数
     */
    val checkedCount: Int

    /**
     * 可编辑
     */
    val isEditable: Boolean

    /**
     * Group项的显示统计数据
     * @param context
     * @return
     */
    fun getSummary(context: Context): String
}
