/*
 * Converts ProjectUploadPhotoRequest to and from a JSON object with five required keys: a long
 * dateTime, int width and height, and string photo and photoId. fromJson matches each key by its
 * index in options, decodes it into a nullable local, and skips unknown keys; after endObject it
 * builds the request. A key that is absent, or whose value is JSON null, throws instead of getting
 * a default. toJson writes the five keys in a fixed order. Both directions share the three
 * delegate adapters taken from the Moshi instance passed in.
 */
package com.dormelia.salad.editor.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProjectUploadPhotoRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ProjectUploadPhotoRequest>() {
  /**
   * The indexes 0 to 4 follow this order and must match the when branches in fromJson. Reordering
   * one without the other would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("dateTime", "width", "height",
      "photo", "photoId")
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "dateTime")
  /**
   * This single adapter reads and writes both width and height.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "width")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "photo")

  override fun fromJson(reader: JsonReader): ProjectUploadPhotoRequest {
    // The locals stay null until their key is read, so after the loop a null means the key never
    // appeared.
    var dateTime: Long? = null
    var width: Int? = null
    var height: Int? = null
    var photo: String? = null
    var photoId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws here with the field path. It is not left as null for the
        // later missing-property check.
        0 -> dateTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dateTime",
            "dateTime", reader)
        1 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width",
            reader)
        2 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height",
            reader)
        3 -> photo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("photo", "photo",
            reader)
        4 -> photoId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("photoId",
            "photoId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, including a nested object or array, so the next
          // hasNext and selectName start at a name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If a key appears twice, the last value wins. Any key never seen throws missingProperty, for
    // example when photoId alone is missing.
    return ProjectUploadPhotoRequest(
        dateTime = dateTime ?: throw Util.missingProperty("dateTime", "dateTime", reader),
        width = width ?: throw Util.missingProperty("width", "width", reader),
        height = height ?: throw Util.missingProperty("height", "height", reader),
        photo = photo ?: throw Util.missingProperty("photo", "photo", reader),
        photoId = photoId ?: throw Util.missingProperty("photoId", "photoId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ProjectUploadPhotoRequest?) {
    if (value == null) {
      // Null is rejected here, while an adapter wrapped with nullSafe writes JSON null instead.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("dateTime")
    longAdapter.toJson(writer, value.dateTime)
    writer.name("width")
    intAdapter.toJson(writer, value.width)
    writer.name("height")
    intAdapter.toJson(writer, value.height)
    writer.name("photo")
    stringAdapter.toJson(writer, value.photo)
    writer.name("photoId")
    stringAdapter.toJson(writer, value.photoId)
    writer.endObject()
  }

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("ProjectUploadPhotoRequest").append(')')
    }
}
