package com.oplus.foundation.activity.adapter.bean

import android.content.Context

/**
 * A group item for the preparation stage, adding readiness, retry counting, status, pinning and a
 * create time.
 */
interface IPrepareGroupItem : IGroupItem {


    fun isReady(): Boolean

    /**
     * Upper bound for getRetryCount(); this interface does not itself stop setRetryCount from
     * going past it.
     */
    val maxRetries: Int

    fun getRetryCount(): Int

    fun setRetryCount(retryCount: Int)

    fun getStatus(): Int

    fun setStatus(status: Int)

    fun setPriority2(priority: Int)

    fun setCreateTime(createTime: Long)

    fun setPinned(pinned: Boolean)

    fun canShowIn(context: Context): Boolean

    /**
     * Is finished
     *
     * @return true if already finished
     */
    fun isFinished(): Boolean

    /**
     * get item create time
     *
     * @return create time
     */
    val createTime2: Long
    val isSelectedForDelete: Boolean
}
