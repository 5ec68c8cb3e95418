/*
 * One result, a link with its title and author, passed between screens as a Parcelable.
 */
package com.ixriro.go2down.database.models

import android.os.Parcel
import android.os.Parcelable

data class ResultItem(val url: String, val title: String, val author: String) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(title)
        dest.writeString(author)
    }

    companion object CREATOR : Parcelable.Creator<ResultItem> {
        /**
         * Reads in the order writeToParcel wrote; a null string read back throws.
         */
        override fun createFromParcel(source: Parcel) =
            ResultItem(source.readString()!!, source.readString()!!, source.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<ResultItem>(size)
    }
}
