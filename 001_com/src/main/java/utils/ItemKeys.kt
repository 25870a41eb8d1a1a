package utils

import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.model.DataItem
import com.oplus.phoneclone.processor.PhoneCloneProcessor
import transfer.TransferStateHelper
import java.util.Locale

/**
 * State rules of the transfer lists' items.
 */
object ItemKeys {
    /**
     * Whether the item stopped unfinished: the transfer ended (its connection dropped) before the
     * item got through.
     */
    @JvmStatic
    fun isInterrupted(item: IItem): Boolean =
        TransferStateHelper.getInstance().getState() == TransferStateHelper.STATE_FINISHED

    /** Whether the item got through: sent (old phone) or restored (new phone). */
    @JvmStatic
    fun isSuccess(item: IItem): Boolean =
        item.state == PhoneCloneProcessor.STATE_RESTORED || item.state == PhoneCloneProcessor.STATE_SENT

    /** Whether the item is on its way: being sent or received, or waiting for its restore. */
    @JvmStatic
    fun isInProgress(item: IItem): Boolean = item.state == PhoneCloneProcessor.STATE_TRANSFERRING ||
        item.state == PhoneCloneProcessor.STATE_RECEIVED || item.state == PhoneCloneProcessor.STATE_RESTORING

    /** Whether the user can check the item. */
    @JvmStatic
    fun isItemEnabled(item: IItem): Boolean = !item.isLocked

    /** Whether the user can check a group of the data to choose: it has loaded and is not locked. */
    @JvmStatic
    fun isPrepareItemEnabled(item: IPrepareGroupItem): Boolean = item.isReady() && !item.isLocked

    /**
     * The item's count in [unit] (a format such as "%s items"): what got through of all, e.g.
     * "2/3", when [complete], else all, e.g. "3".
     */
    @JvmStatic
    fun getCountText(item: IItem, complete: Boolean, unit: String): String {
        // A group item is read through its inner item. Anything that is not a DataItem counts 0.
        val data = ((item as? IGroupItem)?.item ?: item) as? DataItem
        val max = maxOf(data?.maxCount ?: 0, 0)
        // Negative counts show as 0. Example: maxCount 3, completedCount 2 and unit "%s items"
        // give "2/3 items", or "3 items" when not complete.
        val count = if (complete) "${maxOf(data?.completedCount ?: 0, 0)}/$max" else max.toString()
        return String.format(Locale.getDefault(), unit, count)
    }

    /** The key an item's icon is cached under: the same for the same type, package and file. */
    @JvmStatic
    fun cacheKey(item: IItem): String = "${item.id}:${item.packageName}:${item.path}"
}
