/*
 * Reads and writes IssueMessage as a JSON object with the fields "issues" and "key". fromJson
 * matches each name against a fixed option table and keeps the last value seen for each field.
 * toJson writes both fields in that order and throws on a null message.
 */
package com.elnevik.storefrontapp.data.basket.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Types

class IssueMessageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<IssueMessage>() {
  /**
   * selectName returns the index into this table: 0 for "issues", 1 for "key" and -1 for any other
   * name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("issues", "key")

  private val nullableMutableListOfStringAdapter: JsonAdapter<MutableList<String>?> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, String::class.java),
      emptySet(), "issues")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "key")

  override fun fromJson(reader: JsonReader): IssueMessage {
    // A field missing from the JSON stays null, so {} yields IssueMessage(null, null).
    var issues: MutableList<String>? = null
    var key: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> issues = nullableMutableListOfStringAdapter.fromJson(reader)
        1 -> key = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well leaves the reader on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return IssueMessage(
        issues = issues,
        key = key
    )
  }

  override fun toJson(writer: JsonWriter, value_: IssueMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("issues")
    nullableMutableListOfStringAdapter.toJson(writer, value_.issues)
    writer.name("key")
    nullableStringAdapter.toJson(writer, value_.key)
    writer.endObject()
  }

  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("IssueMessage").append(')') }
}
