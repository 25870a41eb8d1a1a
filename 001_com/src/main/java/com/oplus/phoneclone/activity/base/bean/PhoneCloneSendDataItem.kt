/*
 * Sending-side counterpart of the receive wrapper, with the same delegation and parceling of one
 * DataItem. getDescription maps only states 0, 5, 6, 7 and 10 to string ids.
 */
package com.oplus.phoneclone.activity.base.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.oplus.backuprestore.R
import com.oplus.foundation.model.DataItem
import com.oplus.foundation.activity.adapter.bean.IItem
import utils.ItemKeys

data class PhoneCloneSendDataItem(val item: DataItem) : Parcelable, IItem by item {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(item, flags)
    }

    /**
     * A null item read from the parcel fails the non-null assertion.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<DataItem>(DataItem::class.java.classLoader)!!
    )

    companion object CREATOR : Parcelable.Creator<PhoneCloneSendDataItem> {
        override fun createFromParcel(parcel: Parcel): PhoneCloneSendDataItem {
            return PhoneCloneSendDataItem(parcel)
        }

        override fun newArray(size: Int): Array<PhoneCloneSendDataItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun getDescription(context: Context): String {
        // Only states 0 and 5 check interruption, and both fall back to send_break. Any other
        // state, such as 2 or 9, maps to 0.
        val descriptionId = when (state) {
            0 -> {
                if (ItemKeys.isInterrupted(this))
                    R.string.send_break
                else R.string.item_state_text_waiting_send
            }
            5 -> {
                if (ItemKeys.isInterrupted(this))
                    R.string.send_break
                else R.string.item_state_text_sending
            }
            6,
            7 -> {
                R.string.transfer_complete
            }
            10 -> {
                R.string.transfer_failure
            }
            else -> {
                0
            }
        }

        // A non-blank extra overrides a mapped string, but an unmapped state still gives an empty
        // string.
        return if (descriptionId != 0) {
            if (extra.isBlank()) {
                context.getString(descriptionId)
            } else {
                extra
            }
        } else ""
    }
}
