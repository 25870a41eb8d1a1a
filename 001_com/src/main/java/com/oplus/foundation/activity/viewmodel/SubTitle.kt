package com.oplus.foundation.activity.viewmodel

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

/**
 * A line of text made from a string resource and its arguments when it is shown (so it follows
 * the page's language), kept with the item it describes.
 */
class SubTitle(private val resId: Int, private val args: Array<String> = emptyArray()) : Parcelable {

    /**
     * The arguments must match the resource's placeholders, or formatting throws.
     */
    fun toString(context: Context): String = context.getString(resId, *args)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(resId)
        // Written in the order createFromParcel reads: the id first, then the arguments.
        parcel.writeStringArray(args)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SubTitle> {
        override fun createFromParcel(parcel: Parcel): SubTitle =
            SubTitle(parcel.readInt(), parcel.createStringArray() ?: emptyArray())

        override fun newArray(size: Int): Array<SubTitle?> = arrayOfNulls(size)
    }
}
