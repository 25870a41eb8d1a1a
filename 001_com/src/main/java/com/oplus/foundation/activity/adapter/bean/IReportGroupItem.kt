/*
 * Extends a group item with reported and failed flags plus report text built from a Context.
 */
package com.oplus.foundation.activity.adapter.bean

import android.content.Context

interface IReportGroupItem : IGroupItem {
    val isReported: Boolean
    val isFailed: Boolean

    fun getReportText(context: Context): String
}
