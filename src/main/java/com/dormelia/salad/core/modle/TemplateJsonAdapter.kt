/*
 * Converts a JSON object into a Template and back using Moshi. fromJson matches each key against
 * the twenty names in options and hands the value to a typed child adapter built once in the
 * constructor. For each key found it also clears one bit of mask0, and that bitmask tells
 * Template's default-arguments constructor which parameters to fill with their declared defaults.
 * That constructor is found by reflection on first use and cached in constructorRef. toJson writes
 * the twenty fields back in the same fixed order.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TemplateJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Template>() {
  /**
   * selectName returns a key's position in this list, so the order here must match the when
   * branches in fromJson (classify is 0, coverVideo is 19); inserting or reordering a name without
   * changing both would send values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("classify",
      "cover",
      "duration",
      "effectFrame",
      "frames",
      "id",
      "isFree",
      "manageTags",
      "music",
      "photoNum",
      "photoRange",
      "productCoverTime",
      "tags",
      "tip",
      "title",
      "toBeSelect",
      "videos",
      "rdCode",
      "sceneGroups",
      "coverVideo")

  private val classifyAdapter: JsonAdapter<List<Classify>> = moshi.adapter(Types.newParameterizedType(List::class.java, Classify::class.java),
      emptySet(), "classify")

  /**
   * This String adapter is reused for every String field: cover, id, music, tip, title and
   * coverVideo.
   */
  private val coverAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "cover")

  /**
   * Shared by duration and productCoverTime.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "duration")

  /**
   * Shared by effectFrame, manageTags and tags.
   */
  private val stringListAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "effectFrame")

  /**
   * Elements of frames are read as Any, so Moshi returns its own plain representations for them
   * (maps, lists, strings, doubles, booleans).
   */
  private val objectListAdapter: JsonAdapter<List<Any>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Any::class.java), emptySet(),
      "frames")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isFree")

  /**
   * Shared by photoNum and rdCode.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "photoNum")

  private val photoRangeAdapter: JsonAdapter<PhotoRange> = moshi.adapter(PhotoRange::class.java,
      emptySet(), "photoRange")

  private val toBeSelectAdapter: JsonAdapter<ToBeSelect> = moshi.adapter(ToBeSelect::class.java,
      emptySet(), "toBeSelect")

  private val videoListAdapter: JsonAdapter<List<Video>> = moshi.adapter(Types.newParameterizedType(List::class.java, Video::class.java), emptySet(),
      "videos")

  private val sceneGroupListAdapter: JsonAdapter<List<SceneGroup>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SceneGroup::class.java),
      emptySet(), "sceneGroups")

  /**
   * Holds the reflective constructor after the first fromJson; volatile so a value stored by one
   * thread is seen by others, and concurrent first calls at worst repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Template>? = null

  override fun fromJson(reader: JsonReader): Template {
    var classify: List<Classify>? = null
    var cover: String? = null
    // The 0.0, false and 0 starting values are placeholders for primitive parameters; while a
    // field's bit stays set in mask0, the constructor uses the declared default instead.
    var duration: Double? = 0.0
    var effectFrame: List<String>? = null
    var frames: List<Any>? = null
    var id: String? = null
    var isFree: Boolean? = false
    var manageTags: List<String>? = null
    var music: String? = null
    var photoNum: Int? = 0
    var photoRange: PhotoRange? = null
    var productCoverTime: Double? = 0.0
    var tags: List<String>? = null
    var tip: String? = null
    var title: String? = null
    var toBeSelect: ToBeSelect? = null
    var videos: List<Video>? = null
    var rdCode: Int? = 0
    var sceneGroups: List<SceneGroup>? = null
    var coverVideo: String? = null
    // All 32 bits start set; bit n stands for the nth name in options and is cleared once that key
    // is read. Example: an object with only cover and id clears bits 1 and 5, leaving 0xffffffdd,
    // so only those two parameters take parsed values.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for a known key fails through Util.unexpectedNull rather than falling back
          // to the default; only an absent key yields the default. A repeated key overwrites the
          // earlier value.
          classify = classifyAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("classify", "classify", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          cover = coverAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cover",
              "cover", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          duration = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("duration", "duration", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          effectFrame = stringListAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("effectFrame", "effectFrame", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          frames = objectListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("frames",
              "frames", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          id = coverAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          isFree = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isFree",
              "isFree", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          manageTags = stringListAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("manageTags", "manageTags", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          music = coverAdapter.fromJson(reader) ?: throw Util.unexpectedNull("music", "music",
              reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          photoNum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("photoNum",
              "photoNum", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          photoRange = photoRangeAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("photoRange", "photoRange", reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          productCoverTime = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("productCoverTime", "productCoverTime", reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          tags = stringListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tags", "tags",
              reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          tip = coverAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tip", "tip", reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          title = coverAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          toBeSelect = toBeSelectAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("toBeSelect", "toBeSelect", reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          videos = videoListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("videos",
              "videos", reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          rdCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rdCode", "rdCode",
              reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          sceneGroups = sceneGroupListAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("sceneGroups", "sceneGroups", reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          coverVideo = coverAdapter.fromJson(reader) ?: throw Util.unexpectedNull("coverVideo",
              "coverVideo", reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be skipped along with the name, or the next loop pass would read that
          // value where a name is expected.
          reader.skipValue()
        }
      }
    }
    // endObject needs the whole object consumed, which the loop ensures by reading or skipping
    // every value.
    reader.endObject()
    val localConstructor: Constructor<Template>? = this.constructorRef
    // newInstance receives the twenty values in declaration order, then mask0, then null in the
    // marker slot.
    return if (localConstructor == null) {
      // The signature is Template's twenty property types in order, plus an Int for the mask and
      // the marker type; getDeclaredConstructor throws NoSuchMethodException if no constructor
      // matches it exactly.
      val constructor =
          Template::class.java.getDeclaredConstructor(List::class.java, String::class.java,
          Double::class.java, List::class.java, List::class.java, String::class.java,
          Boolean::class.java, List::class.java, String::class.java, Int::class.java,
          PhotoRange::class.java, Double::class.java, List::class.java, String::class.java,
          String::class.java, ToBeSelect::class.java, List::class.java, Int::class.java,
          List::class.java, String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = constructor
      constructor
    } else {
      localConstructor
    }.newInstance(classify, cover, duration, effectFrame, frames, id, isFree, manageTags, music,
        photoNum, photoRange, productCoverTime, tags, tip, title, toBeSelect, videos, rdCode,
        sceneGroups, coverVideo, mask0, null)
  }

  /**
   * Writes every property, defaults included, in options order; a null Template raises
   * NullPointerException, so callers that need null output must wrap the adapter in nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: Template?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The same shared adapters as in fromJson write the values, so coverAdapter serializes all six
    // String fields here as well.
    writer.beginObject()
    writer.name("classify")
    classifyAdapter.toJson(writer, value.classify)
    writer.name("cover")
    coverAdapter.toJson(writer, value.cover)
    writer.name("duration")
    doubleAdapter.toJson(writer, value.duration)
    writer.name("effectFrame")
    stringListAdapter.toJson(writer, value.effectFrame)
    writer.name("frames")
    objectListAdapter.toJson(writer, value.frames)
    writer.name("id")
    coverAdapter.toJson(writer, value.id)
    writer.name("isFree")
    booleanAdapter.toJson(writer, value.isFree)
    writer.name("manageTags")
    stringListAdapter.toJson(writer, value.manageTags)
    writer.name("music")
    coverAdapter.toJson(writer, value.music)
    writer.name("photoNum")
    intAdapter.toJson(writer, value.photoNum)
    writer.name("photoRange")
    photoRangeAdapter.toJson(writer, value.photoRange)
    writer.name("productCoverTime")
    doubleAdapter.toJson(writer, value.productCoverTime)
    writer.name("tags")
    stringListAdapter.toJson(writer, value.tags)
    writer.name("tip")
    coverAdapter.toJson(writer, value.tip)
    writer.name("title")
    coverAdapter.toJson(writer, value.title)
    writer.name("toBeSelect")
    toBeSelectAdapter.toJson(writer, value.toBeSelect)
    writer.name("videos")
    videoListAdapter.toJson(writer, value.videos)
    writer.name("rdCode")
    intAdapter.toJson(writer, value.rdCode)
    writer.name("sceneGroups")
    sceneGroupListAdapter.toJson(writer, value.sceneGroups)
    writer.name("coverVideo")
    coverAdapter.toJson(writer, value.coverVideo)
    writer.endObject()
  }

  /**
   * Names the adapter by the type it handles, which shows up when debugging or in error messages.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("Template").append(')') }
}
