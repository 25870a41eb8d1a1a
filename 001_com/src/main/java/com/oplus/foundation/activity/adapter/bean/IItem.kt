package com.oplus.foundation.activity.adapter.bean

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import com.oplus.foundation.model.DataItem
import com.oplus.foundation.utils.SortKeyUtils
import java.util.Locale

/**
 * Every item is Parcelable, so implementations must write and read all the state below to survive
 * being passed in a Bundle or Intent.
 */
interface IItem : Parcelable {

    /**
     * unique item id
     *
     * @return item id
     */
    val id: String

    /**
     * get item last used time
     */
    val lastUsed: Long

    /**
     * set item last used time
     *
     * @param time last used time
     */
    fun setLastUsed(time: Long)

    /**
     * get item type
     */
    val category: Int

    /**
     * Whether item is selected
     *
     * @return true if selected
     */
    /**
     * mark item as selected
     *
     * @param selectedFlag true if with selected
     */
    var isSelected: Boolean

    /**
     * Whether item is selectable
     * @return true if selectable
     */
    /**
     * mark item as selectable
     * @param selectable whether selectable
     */
    var isSelectable: Boolean

    /**
     * whether item is highlighted
     *
     * @return true if it is highlighted
     */
    val isHighlighted: Boolean

    /**
     * get file/application package name
     *
     * @return package name
     */
    val packageName: String

    /**
     * get item path
     * @return item path
     */
    /**
     * set item path
     *
     * @param path item path
     */
    var path: String

    /**
     * get size
     *
     * @return size
     */
    /**
     * set size
     *
     * @param size size
     */
    var size: Long

    /**
     *
     * get modified time
     *
     * @return modified time
     */
    val modifiedTime: Long

    /**
     * get creation time
     */
    val createTime: Long

    /**
     * get item order
     *
     * @return order
     */
    val order: Int

    /**
     * set start time
     *
     * @param startTime start time
     */
    fun setStartTime(startTime: Long)

    /**
     * set end time
     * @param endTime end time
     */
    fun setEndTime(endTime: Long)

    /**
     * @return item title
     */
    val title: String

    /**
     * get item subtitle
     * @return subtitle
     */
    /**
     * set item subtitle
     * @param subtitle subtitle
     */
    var subtitle: String

    /**
     * The name a row shows for the item (its title, or an application's label).
     */
    fun getSubtitle(context: Context): String

    /**
     * get item status
     */
    /**
     * set item status
     */
    var state: Int

    /**
     * get item status label
     *
     * @param context context
     * @return pair that contains status and label
     */
    fun getStatusLabel(context: Context): Pair<Boolean, String>

    /**
     * get item description
     *
     * @param context context
     * @return description
     */
    fun getDescription(context: Context): String

    /**
     * get item extra
     */
    val extra: String

    /**
     * get item depth
     *
     * @return depth
     */
    val depth: Int

    /**
     * get icon resource ID
     */
    /**
     * set icon resource ID
     *
     * @param iconRes
     */
    var iconRes: Int?

    /**
     * get activity start extra
     *
     * @return extra or null if extra is not exist
     */
    /**
     * set activity start extra
     *
     * @param bundle extra
     */
    var arguments: Bundle?

    /**
     * get item flags
     */
    val flags: Int

    /**
     * whether the item is checked
     */
    fun isChecked(): Boolean

    /**
     * Counterpart of isChecked(), so the two should report the same state after a call.
     */
    fun setChecked(checked: Boolean)

    /**
     *
     * 锁定项
     */
    val isLocked: Boolean

    /**
     *
     * 是否是可以删除项
     */
    val isRemovable: Boolean

    /**
     * set item MIME type
     */
    fun setMimeType(mimeType: String)

    /**
     * get item color
     *
     * @param context
     * @return color
     */
    fun getColor(context: Context): Int

    fun setName(name: String)

    fun setCount(count: Int)
    fun getLabel(context: Context): String
    fun getDisplayName(context: Context, connected: Boolean): String
    fun setIndex(index: Int)
    fun setPriority(priority: Int)
    fun setEnabled(enabled: Boolean)
    fun setVisible(visible: Boolean)
    fun setSummary(summary: String)
    fun setHidden(hidden: Boolean)
    /**
     * A named companion, so Kotlin callers reach these constants as IItem.X and Java callers
     * through IItem.IItemCompanion.
     */
    companion object IItemCompanion {
        const val TAG = "IItem"
        const val TYPE_NONE = 0
        const val TYPE_FILE = 1 shl 0
        const val TYPE_FOLDER = 1 shl 1
        // 3 equals TYPE_FILE or TYPE_FOLDER (1 | 2), so a bitwise test for either of those flags
        // also matches TYPE_APP; compare category with == instead.
        const val TYPE_APP = 3
        const val CATEGORY_TAG = "16"
        // States run from 0x04 to 0x0f with no gaps, and STATE_LAST (0x10) is above all of them,
        // so a range check against STATE_LAST covers every state.
        const val STATE_IDLE = 0x04
        const val STATE_RUNNING = 0x05
        const val STATE_PAUSED = 0x6
        const val STATE_DONE = 0x07
        const val STATE_FAILED = 0x8
        const val STATE_CANCELED = 0x9
        const val STATE_WAITING = 0x0a
        const val STATE_SKIPPED = 0x0b
        const val STATE_RETRY = 0x0c
        const val STATE_PENDING = 0x0d
        const val STATE_HOLD = 0x0e
        const val STATE_MERGED = 0x0f
        const val STATE_LAST = 0x10

        // These flags are strings, not ints, so they are compared as text and cannot be combined
        // with bitwise operators.
        const val FLAG_ONE = "1"
        const val FLAG_TWO = "2"
        const val FLAG_FOUR = "4"

        const val FLAG_272 = "272"
        const val FLAG_EIGHT = "8"

        /**
         * compareTitles(item1, item2)
         */
        fun getTitleComparator(): Comparator<DataItem> {
            return TITLE_COMPARATOR
        }

        /**
         * Orders items by the sort key of their titles, ignoring case.
         */
        private val TITLE_COMPARATOR = Comparator<DataItem> {
            o1, o2 -> compareTitles(o1, o2)
        }

        // Both titles go through the same sort-key conversion before comparing, so items order by
        // sort key rather than by raw title text.
        private fun compareTitles(item1: DataItem, item2: DataItem): Int {
            val category1: String = SortKeyUtils.getSortKey(item1.title).toString() ?: "0"
            val category2: String = SortKeyUtils.getSortKey(item2.title).toString() ?: "0"
            // Lowercasing with Locale.ENGLISH keeps the order the same on every device, whatever
            // its default locale; under a Turkish locale, for example, "I" would lowercase to a
            // dotless i.
            return category1.lowercase(Locale.ENGLISH).compareTo(category2.lowercase(Locale.ENGLISH))
        }
    }
}
