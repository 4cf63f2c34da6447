/*
 * Holds a key with its list of issue strings, read from JSON by Moshi and passed between Android
 * components as a Parcelable.
 */
package com.elnevik.storefrontapp.data.basket.models

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IssueMessage(
    @Json(name = "issues")
    val issues: MutableList<String>?,
    @Json(name = "key")
    val key: String?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<IssueMessage> {
        override fun createFromParcel(parcel: Parcel): IssueMessage {
            // Reads in the same order that writeToParcel writes, string list first and then the
            // key; swapping either side breaks both fields.
            return IssueMessage(parcel.createStringArrayList(), parcel.readString())
        }

        override fun newArray(size: Int): Array<IssueMessage?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(issues)
        parcel.writeString(key)
    }
}
