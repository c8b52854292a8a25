/*
 * Converts Tag to and from a JSON object with "items" and "name" keys, both required. fromJson
 * reads each key through its own Moshi adapter and skips any other key. It builds the Tag only
 * after the object closes, and throws if either key is null or absent. toJson writes both keys in
 * a fixed order.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.util.Objects

class TagJsonAdapter(moshi: Moshi) : JsonAdapter<Tag>() {
  private val options: JsonReader.Options = JsonReader.Options.of("items",
      "name")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet<
      Annotation>(), "items")

  private val nullableStringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet<Annotation>(), "name")

  override fun toString(): String = "GeneratedJsonAdapter(Tag)"

  override fun fromJson(reader: JsonReader): Tag {
    // Null here only means the key has not been seen yet, because a JSON null throws during the
    // read.
    var items: List<String>? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If a key appears twice, the later value replaces the earlier one.
        0 -> items = nullableListOfStringAdapter.fromJson(reader)
            ?: throw unexpectedNull("items", "items", reader)
        1 -> name = nullableStringAdapter.fromJson(reader)
            ?: throw unexpectedNull("name", "name", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // There are no defaults here: {"name":"a"} on its own fails with a missing-property error for
    // items.
    return Tag(
        items = items ?: throw missingProperty("items", "items", reader),
        name = name ?: throw missingProperty("name", "name", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: Tag?) {
    val value = value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("items")
    nullableListOfStringAdapter.toJson(writer, value.items)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.endObject()
  }
}
