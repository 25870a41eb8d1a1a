/*
 * Wraps a DataItem for the receiving side: IItem members are delegated to the wrapped item, and
 * parceling writes and reads only that item. getDescription turns the item's numeric state, and
 * for some states its interrupted flag, into a status string. A non-blank extra text takes the
 * place of that string.
 */
package com.oplus.phoneclone.activity.base.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.oplus.backuprestore.R
import com.oplus.foundation.model.DataItem
import com.oplus.foundation.activity.adapter.bean.IItem
import utils.ItemKeys

data class PhoneCloneReceiveDataItem(val item: DataItem) : Parcelable, IItem by item {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(item, flags)
    }

    /**
     * The result of readParcelable is asserted non-null, so a parcel holding a null item throws
     * here instead of building a wrapper with no item.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<DataItem>(DataItem::class.java.classLoader)!!
    )

    companion object CREATOR : Parcelable.Creator<PhoneCloneReceiveDataItem> {
        override fun createFromParcel(parcel: Parcel): PhoneCloneReceiveDataItem {
            return PhoneCloneReceiveDataItem(parcel)
        }

        override fun newArray(size: Int): Array<PhoneCloneReceiveDataItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun getDescription(context: Context): String {
        // state and extra come from the delegated item. States 0, 2, 5 and 9 switch to a break
        // string when ItemKeys.isInterrupted reports this item as interrupted; 4, 6, 7 and 10
        // ignore that flag.
        val descriptionId = when (state) {
            0 -> {
                if (ItemKeys.isInterrupted(this))
                    R.string.receive_break
                else R.string.item_state_text_waiting_receiving
            }
            2 -> {
                if (ItemKeys.isInterrupted(this))
                    R.string.restore_break
                else R.string.item_state_text_restoring
            }
            4 -> {
                R.string.transfer_complete
            }
            5 -> {
                if (ItemKeys.isInterrupted(this))
                    R.string.receive_break
                else R.string.item_state_text_receiving
            }
            6,
            7 -> {
                R.string.transfer_complete
            }
            9 -> {
                if (ItemKeys.isInterrupted(this))
                    R.string.restore_break
                else R.string.state_send_complete
            }
            10 -> {
                R.string.transfer_failure
            }
            else -> {
                0
            }
        }

        // A zero id marks an unmapped state: for example, state 3 returns an empty string even
        // when extra is set.
        return if (descriptionId != 0) {
            if (extra.isBlank()) {
                context.getString(descriptionId)
            } else {
                extra
            }
        } else ""
    }
}
