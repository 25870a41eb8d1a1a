/*
 * A report-list group row that wraps one IItem and delegates that item's members to it, then adds
 * child rows plus flags for expansion and display. The wrapped item's depth decides which subtitle
 * and summary strings are built from Android resources, and its state refines the failed and
 * update cases. Instances travel as Parcelable data: the parcel constructor reads fields in
 * exactly the order writeToParcel writes them, and CREATOR builds objects through that
 * constructor.
 */
package com.oplus.phoneclone.activity.newphone.adapter.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateUtils
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.extension.DeviceInfoUtils
import com.oplus.backuprestore.common.utils.SizeFormatter
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IReportGroupItem
import com.oplus.foundation.activity.viewmodel.SubTitle
import com.oplus.foundation.utils.AppNameResolver
import utils.ItemKeys

data class ReportGroupItem(
    override val item: IItem,
    override val childItems: MutableList<IItem> = mutableListOf(),
    var childExpandState: Boolean = false,
    var supportExpand: Boolean,
    val isAppShowAsGroup: Boolean = false,
    val isEncryptedAppAsGroup: Boolean = false,
    val finishTime: Long = 0L,
    val summaryTitle: SubTitle? = null
) : IReportGroupItem, IItem by item {

    /**
     * isCollapsed mirrors supportExpand and isEditable mirrors childExpandState, so setExpanded
     * changes only isEditable among these.
     */
    override val isCollapsed: Boolean get() = supportExpand
    override val isEditable: Boolean get() = childExpandState
    override val isEnabledGroup: Boolean get() = true
    /**
     * With no children, all returns true and the count below is 0.
     */
    override val isAllChecked: Boolean get() = childItems.all { it.isChecked() }
    override val checkedCount: Int get() = childItems.count { it.isChecked() }
    /**
     * depth and state are not declared here; they come from the delegated item.
     */
    override val isFailed: Boolean get() = depth == DEPTH_FAILED
    override val isReported: Boolean get() = depth == DEPTH_SERVER_REPORT || depth == DEPTH_SERVER_PLUGIN_REPORT

    override fun setExpanded(expanded: Boolean) {
        childExpandState = expanded
    }

    override fun getSubtitle(context: Context): String {
        return when (depth) {
            DEPTH_COMPLETED_TIME -> {
                // A finishTime of 0 or below yields an empty subtitle instead of a formatted date.
                val completedTime = finishTime.takeIf { it > 0 }
                completedTime?.let { DateUtils.formatDateTime(context, it, FORMAT_SHOW_DATE_TIME) }
                    ?: EMPTY_STRING
            }

            DEPTH_COMPAT_FINISH -> {
                context.getString(R.string.compatibility_scan_title)
            }

            DEPTH_FAILED -> {
                // Inside the failed depth, only the update, fail and transferred states get text;
                // any other state gives an empty subtitle.
                when (state) {
                    STATE_UPDATE -> {
                        context.getString(R.string.pending_update)
                    }

                    STATE_FAIL -> {
                        context.getString(R.string.transfer_failure)
                    }

                    TRANSFERED_STATE -> {
                        context.getString(R.string.phone_clone_state_success)
                    }

                    else -> {
                        EMPTY_STRING
                    }
                }

            }

            else -> {
                // App groups resolve their name using the device name as the key rather than id,
                // and fall back to title when the resolver returns null.
                if (isAppShowAsGroup) {
                    AppNameResolver.pkg2Name(DeviceInfoUtils.getDeviceName().toString(), packageName, context)
                        ?: title
                } else if (state == STATE_UPDATE && childItems.isNotEmpty()) {
                    context.getString(R.string.update_app_suggest)
                } else {
                    AppNameResolver.pkg2Name(id, packageName, context) ?: title
                }
            }
        }
    }

    override fun getReportText(context: Context): String {
        return when (state) {
            STATE_UPDATE -> {
                context.getString(R.string.compatibility_warning_new)
            }
            else -> EMPTY_STRING
        }
    }

    override fun getSummary(context: Context): String {
        return when (depth) {
            DEPTH_COMPLETED_TIME -> {
                summaryTitle?.toString(context).toString()
            }
            DEPTH_APP_VERSION_WARNING -> {
                context.getString(R.string.app_data_not_restore_tips_new)
            }
            DEPTH_COMPAT_WARNING -> {
                context.getString(R.string.compatibility_not_recommended_transfered_warning)
            }
            DEPTH_COMPAT_FINISH -> {
                context.getString(R.string.compatibility_scan_description)
            }
            DEPTH_SERVER_REPORT -> {
                context.getString(R.string.phone_clone_failed_application_title)
            }
            DEPTH_SERVER_PLUGIN_REPORT -> {
                context.getString(R.string.phone_clone_failed_plugin_title)
            }
            else -> {
                // For depths without a fixed string, the summary combines a child count with the
                // formatted size, e.g. count text, three-space separator, then size.
                val unit = context.getString(R.string.unit_system)
                val countText = ItemKeys.getCountText(this, false, unit)
                val sizeStr = SizeFormatter.formatSize(context, size)
                // Encrypted app groups show only the size, without the count.
                if (isEncryptedAppAsGroup) {
                    "$sizeStr"
                } else {
                    countText + context.getString(R.string.append_spaces_3) + sizeStr
                }
            }
        }
    }

    companion object {
        private const val EMPTY_STRING = ""
        private const val FORMAT_SHOW_DATE_TIME = DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_ALL
        /**
         * State codes and depth codes are separate sets compared against different properties, so
         * STATE_FAIL and DEPTH_APP_VERSION_WARNING sharing the value 10 do not clash.
         */
        private const val STATE_FAIL = 10
        private const val STATE_UPDATE = 13
        private const val TRANSFERED_STATE = 14 //应用迁移成功

        private const val DEPTH_COMPLETED_TIME = 4
        private const val DEPTH_FAILED = 5
        private const val DEPTH_COMPAT_FINISH = 6
        private const val DEPTH_COMPAT_WARNING = 7
        private const val DEPTH_SERVER_PLUGIN_REPORT = 8
        private const val DEPTH_SERVER_REPORT = 9
        private const val DEPTH_APP_VERSION_WARNING = 10

        @JvmField
        val CREATOR = ParcelCreator()
    }

    /**
     * Field order must match writeToParcel exactly; booleans come back from single bytes where any
     * nonzero value reads as true, and a missing item makes the non-null assertion throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<IItem>(IItem::class.java.classLoader)!!,
        mutableListOf<IItem>().also { parcel.readList(it, IItem::class.java.classLoader) },
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readLong(),
        parcel.readParcelable(
            SubTitle::class.java.classLoader,
        ),
    )

    /**
     * Booleans are written as 1 or 0 bytes, and summaryTitle may be written as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(item, flags)
        parcel.writeList(childItems)
        parcel.writeByte(if (childExpandState) 1 else 0)
        parcel.writeByte(if (supportExpand) 1 else 0)
        parcel.writeByte(if (isAppShowAsGroup) 1 else 0)
        parcel.writeByte(if (isEncryptedAppAsGroup) 1 else 0)
        parcel.writeLong(finishTime)
        parcel.writeParcelable(summaryTitle, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Used by the Android framework through CREATOR to rebuild items and typed arrays from a
     * parcel.
     */
    class ParcelCreator : Parcelable.Creator<ReportGroupItem> {
        override fun createFromParcel(parcel: Parcel): ReportGroupItem {
            return ReportGroupItem(parcel)
        }

        override fun newArray(size: Int): Array<ReportGroupItem?> {
            return arrayOfNulls(size)
        }
    }

}
