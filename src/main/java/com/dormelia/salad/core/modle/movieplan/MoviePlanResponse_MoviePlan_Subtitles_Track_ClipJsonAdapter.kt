/*
 * Reads and writes a Clip as a JSON object with thirteen named fields. Each field type has one
 * shared adapter, taken from Moshi when this adapter is built: strings, doubles, a boolean, an
 * int, a Rect and a list of Title. fromJson fills local variables in whatever order the names
 * arrive and clears one mask bit per field it reads. It then creates the Clip through the class's
 * defaults constructor, so missing fields take their declared defaults. toJson writes all thirteen
 * fields in one fixed order. The reflective constructor lookup happens once and is cached in
 * constructorRef.
 */
package com.dormelia.salad.core.modle.movieplan

import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse.MoviePlan.Subtitles.Track.Clip
import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [MoviePlanResponse.MoviePlan.Subtitles.Track.Clip].
 */
class MoviePlanResponse_MoviePlan_Subtitles_Track_ClipJsonAdapter(moshi: Moshi) :
        JsonAdapter<Clip>() {

    /**
     * Index order here sets the branch numbers in fromJson and the bit numbers in the mask: index
     * n clears bit n.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("animation", "animationEtag", "etag", "from",
            "id", "isVip", "jsonClass", "rect", "titles", "to", "trackLevel", "uri",
            "verticalScaleRatio")

    /**
     * Shared by animation, animationEtag, etag, id, jsonClass and uri. Its name argument only
     * records the first property that uses it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "animation")

    /**
     * Shared by from, to and verticalScaleRatio. Being for the primitive type, it yields a Double,
     * which the JSON-null check below rejects.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
            emptySet(), "from")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "isVip")

    private val rectAdapter: JsonAdapter<Clip.Rect> = moshi.adapter(
            Clip.Rect::class.java,
            emptySet(),
            "rect"
    )

    private val titlesAdapter: JsonAdapter<kotlin.collections.List<MoviePlanResponse.MoviePlan.Subtitles.Track.Clip.Title>> = moshi.adapter(
            Types.newParameterizedType(List::class.java, MoviePlanResponse.MoviePlan.Subtitles.Track.Clip.Title::class.java),
            emptySet(),
            "titles"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "trackLevel")

    /**
     * Cached after the first reflective lookup in fromJson. Volatile so that a value stored by one
     * thread is visible to the others.
     */
    @Volatile
    private var constructorRef: Constructor<Clip>? = null

    override fun fromJson(reader: JsonReader): Clip {
        var animation: String? = null
        var animationEtag: String? = null
        var etag: String? = null
        // Fields passed to primitive constructor parameters start at a non-null value. newInstance
        // cannot unbox a null into a double, boolean or int, even when the mask bit tells the
        // constructor to ignore that argument.
        var from: Double? = 0.0
        var id: String? = null
        var isVip: Boolean? = false
        var jsonClass: String? = null
        var rect: Clip.Rect? = null
        var titles: kotlin.collections.List<MoviePlanResponse.MoviePlan.Subtitles.Track.Clip.Title>? = null
        var to: Double? = 0.0
        var trackLevel: Int? = 0
        var uri: String? = null
        var verticalScaleRatio: Double? = 0.0

        return reader.run {
            beginObject()
            // Each cleared bit marks a property that was read; the others take their defaults
            var _mask0 = -1
            // Reads each name once. If a name appears twice, the later value wins and its bit is
            // simply cleared again.
            while (hasNext()) {
                when (selectName(options)) {
                    0 -> {
                        // animation
                        animation = stringAdapter.fromJson(this)
                                ?: throw Util.unexpectedNull("animation", "animation", this)
                        // Each constant is 2^32 minus 2^n, so toInt() yields an int with only bit
                        // n cleared. Here n is 0.
                        _mask0 = _mask0 and 4294967294.toInt()
                    }
                    1 -> {
                        // animationEtag
                        animationEtag = stringAdapter.fromJson(this)
                                ?: throw Util.unexpectedNull("animationEtag", "animationEtag", this)
                        _mask0 = _mask0 and 4294967293.toInt()
                    }
                    2 -> {
                        // etag
                        etag = stringAdapter.fromJson(this)
                                ?: throw Util.unexpectedNull("etag", "etag", this)
                        _mask0 = _mask0 and 4294967291.toInt()
                    }
                    3 -> {
                        // from
                        from = doubleAdapter.fromJson(this)
                                ?: throw Util.unexpectedNull("from", "from", this)
                        _mask0 = _mask0 and 4294967287.toInt()
                    }
                    4 -> {
                        // id
                        id = stringAdapter.fromJson(this)
                                ?: throw Util.unexpectedNull("id", "id", this)
                        _mask0 = _mask0 and 4294967279.toInt()
                    }
                    5 -> {
                        // isVip
                        isVip = booleanAdapter.fromJson(this)
                                ?: throw Util.unexpectedNull("isVip", "isVip", this)
                        _mask0 = _mask0 and 4294967263.toInt()
                    }
                    6 -> {
                        // jsonClass
                        jsonClass = stringAdapter.fromJson(this)
                                ?: throw Util.unexpectedNull("jsonClass", "jsonClass", this)
                        _mask0 = _mask0 and 4294967231.toInt()
                    }
                    // A present but null "rect" fails the same way as any other field, through
                    // unexpectedNull. An absent "rect" instead leaves bit 7 set.
                    7 -> {
                        // rect
                        rect = rectAdapter.fromJson(this)
                                ?: throw Util.unexpectedNull("rect", "rect", this)
                        _mask0 = _mask0 and 4294967167.toInt()
                    }
                    8 -> {
                        // titles
                        titles = titlesAdapter.fromJson(this)
                                ?: throw Util.unexpectedNull("titles", "titles", this)
                        _mask0 = _mask0 and 4294967039.toInt()
                    }
                    9 -> {
                        // to
                        to = doubleAdapter.fromJson(this)
                                ?: throw Util.unexpectedNull("to", "to", this)
                        _mask0 = _mask0 and 4294966783.toInt()
                    }
                    10 -> {
                        // trackLevel
                        trackLevel = intAdapter.fromJson(this)
                                ?: throw Util.unexpectedNull("trackLevel", "trackLevel", this)
                        _mask0 = _mask0 and 4294966271.toInt()
                    }
                    11 -> {
                        // uri
                        uri = stringAdapter.fromJson(this)
                                ?: throw Util.unexpectedNull("uri", "uri", this)
                        _mask0 = _mask0 and 4294965247.toInt()
                    }
                    12 -> {
                        // verticalScaleRatio
                        verticalScaleRatio = doubleAdapter.fromJson(this)
                                ?: throw Util.unexpectedNull("verticalScaleRatio",
                                        "verticalScaleRatio", this)
                        // 4294963199 is 2^32 - 4097, which clears bit 12, the last of the thirteen
                        // fields.
                        _mask0 = _mask0 and 4294963199.toInt()
                    }
                    -1 -> {
                        // Unknown name, skip it.
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<Clip> =
                    this@MoviePlanResponse_MoviePlan_Subtitles_Track_ClipJsonAdapter.constructorRef
                            ?: Clip::class.java.getDeclaredConstructor(String::class.java,
                                    String::class.java, String::class.java,
                                    Double::class.javaPrimitiveType, String::class.java,
                                    Boolean::class.javaPrimitiveType, String::class.java,
                                    Clip.Rect::class.java, List::class.java,
                                    Double::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                    String::class.java, Double::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                                    .also { this@MoviePlanResponse_MoviePlan_Subtitles_Track_ClipJsonAdapter.constructorRef = it }
            // Example: if only "id" (bit 4) and "to" (bit 9) were read, the mask is -1 minus 16
            // minus 512, which is -529. The constructor then takes those two values and uses
            // defaults for the other eleven.
            localConstructor.newInstance(
                    animation,
                    animationEtag,
                    etag,
                    from,
                    id,
                    isVip,
                    jsonClass,
                    rect,
                    titles,
                    to,
                    trackLevel,
                    uri,
                    verticalScaleRatio,
                    _mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: Clip?) {
        // Writing a null Clip needs the nullSafe() wrapper; otherwise this throws.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written, even ones that were defaulted when read, so output always has
        // all thirteen names in this order.
        writer.run {
            beginObject()
            name("animation")
            stringAdapter.toJson(this, value.animation)
            name("animationEtag")
            stringAdapter.toJson(this, value.animationEtag)
            name("etag")
            stringAdapter.toJson(this, value.etag)
            name("from")
            doubleAdapter.toJson(this, value.from)
            name("id")
            stringAdapter.toJson(this, value.id)
            name("isVip")
            booleanAdapter.toJson(this, value.isVip)
            name("jsonClass")
            stringAdapter.toJson(this, value.jsonClass)
            name("rect")
            rectAdapter.toJson(this, value.rect)
            name("titles")
            titlesAdapter.toJson(this, value.titles)
            name("to")
            doubleAdapter.toJson(this, value.to)
            name("trackLevel")
            intAdapter.toJson(this, value.trackLevel)
            name("uri")
            stringAdapter.toJson(this, value.uri)
            name("verticalScaleRatio")
            doubleAdapter.toJson(this, value.verticalScaleRatio)
            endObject()
        }
    }

    /**
     * 70 is the exact length: a 21-character prefix, a 48-character type name and ')'.
     */
    override fun toString(): String = StringBuilder(70)

            .append("GeneratedJsonAdapter(").append("MoviePlanResponse.MoviePlan.Subtitles.Track.Clip")

            .append(')').toString()
}
