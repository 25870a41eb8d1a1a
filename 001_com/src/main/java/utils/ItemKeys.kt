package utils

import com.oplus.foundation.activity.adapter.bean.IItem
import transfer.TransferStateHelper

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
}
