/*
 * Converts a JSON object into a Templates holder and back using Moshi. fromJson reads the
 * templates and classifyList keys through list adapters for Template and ClassifyListItem and
 * skips any other key. For each key found it clears one bit of mask0, so the cached
 * default-arguments constructor substitutes an empty list for each absent field.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TemplatesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Templates>() {
  /**
   * Index 0 is templates and 1 is classifyList, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("templates", "classifyList")

  private val templateListAdapter: JsonAdapter<List<Template>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Template::class.java), emptySet(),
      "templates")

  private val classifyListAdapter: JsonAdapter<List<ClassifyListItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ClassifyListItem::class.java),
      emptySet(), "classifyList")

  @Volatile
  private var constructorRef: Constructor<Templates>? = null

  override fun fromJson(reader: JsonReader): Templates {
    var templates: List<Template>? = null
    var classifyList: List<ClassifyListItem>? = null
    // Bit 0 marks templates and bit 1 marks classifyList. An object with only templates ends as
    // 0xfffffffe, so classifyList takes its default empty list. An explicit null for either key
    // throws instead.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          templates = templateListAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("templates", "templates", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          classifyList = classifyListAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("classifyList", "classifyList", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<Templates>? = this.constructorRef
    return if (localConstructor == null) {
      // The signature is the two list properties, the Int mask and the marker; the result is
      // cached in constructorRef after the first call.
      val constructor = Templates::class.java.getDeclaredConstructor(List::class.java,
          List::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = constructor
      constructor
    } else {
      localConstructor
    }.newInstance(templates, classifyList, mask0, null)
  }

  /**
   * Always writes both keys, templates first; a null holder throws.
   */
  override fun toJson(writer: JsonWriter, value: Templates?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("templates")
    templateListAdapter.toJson(writer, value.templates)
    writer.name("classifyList")
    classifyListAdapter.toJson(writer, value.classifyList)
    writer.endObject()
  }

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("Templates").append(')') }
}
