/*
 * Maps RefreshCartRequest to and from a JSON object whose single field "id" holds the cart id.
 * fromJson keeps the last "id" value seen and skips every other name. toJson throws on a null
 * request instead of writing JSON null.
 */
package com.elnevik.storefrontapp.data.basket.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader

class RefreshCartRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RefreshCartRequest>() {
  /**
   * selectName returns 0 for "id" and -1 for any other name, which the loop below skips.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "cartId")

  override fun fromJson(reader: JsonReader): RefreshCartRequest {
    // Stays null when "id" is missing, so {} yields a request with a null cartId.
    var cartId: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> cartId = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RefreshCartRequest(
        cartId = cartId
    )
  }

  override fun toJson(writer: JsonWriter, value_: RefreshCartRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.cartId)
    writer.endObject()
  }

  override fun toString(): String = buildString(40) {
    append("GeneratedJsonAdapter(").append("RefreshCartRequest").append(')') }
}
