package com.oplus.foundation.activity.adapter.bean

/**
 * A group item that also carries a child count, a timestamp and a progress value for detail
 * screens.
 */
interface IDetailGroupItem : IGroupItem {

    /**
     * 子项数量。
     */
    val childCount: Int

    /**
     * 时间戳。
     */
    val timestamp: Long

    /**
     * 获取分组项的进度
     * @return 进度值
     */
    val progress: Int
}
