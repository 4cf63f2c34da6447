package app.extension

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonAdapter

/**
 * A model that travels in a Bundle or SavedStateHandle as its JSON form, so nested models need no
 * Parcelable code of their own. Each subclass names its creator:
 * `companion object CREATOR : JsonParcelable.Creator<T>(T::class.java)`.
 */
abstract class JsonParcelable : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        @Suppress("UNCHECKED_CAST")
        parcel.writeString((MoshiExtensions.moshi.adapter(javaClass) as JsonAdapter<Any>).toJson(this))
    }

    open class Creator<T>(private val type: Class<T>) : Parcelable.Creator<T> {
        override fun createFromParcel(parcel: Parcel): T =
            MoshiExtensions.moshi.adapter(type).fromJson(parcel.readString()!!)!!

        @Suppress("UNCHECKED_CAST")
        override fun newArray(size: Int): Array<T?> =
            java.lang.reflect.Array.newInstance(type, size) as Array<T?>
    }
}
