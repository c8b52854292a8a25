/*
 * Reads and writes SceneryVideosData as a JSON object with "total" and "movieVideos" keys, handing
 * each value to a Moshi adapter built once in the constructor. fromJson records which keys
 * appeared in a bit mask, then builds the object through the class's reflective defaults
 * constructor so that absent keys take the class's own defaults. toJson always writes both keys,
 * in that order.
 */
package com.dormelia.salad.core.modle

import com.dormelia.salad.core.modle.movieplan.Resource
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor
import java.util.Objects

class SceneryVideosDataJsonAdapter(moshi: Moshi) : JsonAdapter<SceneryVideosData>() {
    /**
     * The order here sets what selectName returns: 0 for "total", 1 for "movieVideos" and -1 for
     * any other name.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("total", "movieVideos")
    private val totalAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "total")
    private val movieVideosAdapter: JsonAdapter<List<Resource>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Resource::class.java), emptySet(), "movieVideos")

    @Volatile
    private var constructorRef: Constructor<SceneryVideosData>? = null

    override fun fromJson(reader: JsonReader): SceneryVideosData {
        var total: Int? = 0
        var movieVideos: List<Resource>? = null
        // Each cleared bit tells the defaults constructor that the property was read.
        var flag: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> reader.run { 
                    skipName()
                    skipValue()
                }
                0 -> {
                    // A JSON null throws here instead of falling back to the default; only an
                    // absent key gets the default.
                    total = totalAdapter.fromJson(reader) ?: throw unexpectedNull("total", "total", reader)
                    // Bit 0 stands for total. Reading only {"total":5} leaves flag at -2, with bit
                    // 1 still set, so movieVideos is filled from its default.
                    flag = flag and 0xfffffffe.toInt()
                }
                1 -> {
                    movieVideos = movieVideosAdapter.fromJson(reader) ?: throw unexpectedNull("movieVideos", "movieVideos", reader)
                    flag = flag and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()

        var localConstructor =
            constructorRef ?: (SceneryVideosData::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).apply {
                constructorRef = this
            })


        // The trailing null fills the DefaultConstructorMarker slot; the placeholder 0 and null
        // are ignored for any property whose flag bit is still set.
        return localConstructor.newInstance(
            total,
            movieVideos,
            flag,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: SceneryVideosData?) {
        val value = Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.")!!
        writer.beginObject()
        writer.name("total")
        totalAdapter.toJson(writer, value.total)
        writer.name("movieVideos")
        movieVideosAdapter.toJson(writer, value.movieVideos)
        writer.endObject()
    }
    override fun toString(): String = "GeneratedJsonAdapter(SceneryVideosData)"

}
