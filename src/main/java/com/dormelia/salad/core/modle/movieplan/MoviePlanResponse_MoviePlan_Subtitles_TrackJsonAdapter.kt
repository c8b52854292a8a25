/*
 * Turns a JSON object with "clips" and "jsonClass" into a Track and writes a Track back out as
 * JSON, using Moshi adapters built once in the constructor from the given Moshi. fromJson reads
 * the fields in any order, skips names it does not know, and records in a bitmask which fields it
 * saw. It then builds the Track through its Kotlin defaults constructor, so a missing field gets
 * the class's own default. The constructor is found by reflection on the first call and kept in
 * constructorRef for later calls.
 */
package com.dormelia.salad.core.modle.movieplan

import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse.MoviePlan.Subtitles.Track
import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [MoviePlanResponse.MoviePlan.Subtitles.Track].
 */
class MoviePlanResponse_MoviePlan_Subtitles_TrackJsonAdapter(moshi: Moshi)
    : JsonAdapter<Track>() {

    /**
     * The index of each name here is the value selectName returns, so the when branches in
     * fromJson must follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("clips", "jsonClass")

    private val clipsAdapter: JsonAdapter<kotlin.collections.List<MoviePlanResponse.MoviePlan.Subtitles.Track.Clip>> = moshi.adapter(
            Types.newParameterizedType(List::class.java, MoviePlanResponse.MoviePlan.Subtitles.Track.Clip::class.java),
            emptySet(),
            "clips"
    )

    private val jsonClassAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "jsonClass")

    /**
     * Filled by the first fromJson call; being volatile, a constructor stored by one thread is
     * seen by the others, which then skip the reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Track>? = null

    override fun fromJson(reader: JsonReader): MoviePlanResponse.MoviePlan.Subtitles.Track {
        // Both stay null when their field is absent; that is allowed because their mask bits stay
        // set, so the constructor ignores these values.
        var clips: kotlin.collections.List<MoviePlanResponse.MoviePlan.Subtitles.Track.Clip>? = null
        var jsonClass: String? = null

        return reader.run {
            beginObject()
            // Each cleared bit marks a property that was read; the others take their defaults
            var _mask0 = -1
            while (hasNext()) {
                // selectName gives 0 or 1 for a known name and -1 for any other. A repeated name
                // overwrites the earlier value.
                when (selectName(options)) {
                    0 -> {
                        // clips
                        clips = clipsAdapter.fromJson(this)
                                ?: throw Util.unexpectedNull("clips", "clips", this)
                        // 4294967294 is 2^32 - 2, and toInt() wraps it to -2, which has every bit
                        // set except bit 0, so this clears only the bit for clips.
                        _mask0 = _mask0 and 4294967294.toInt()
                    }
                    1 -> {
                        // jsonClass
                        jsonClass = jsonClassAdapter.fromJson(this)
                                ?: throw Util.unexpectedNull("jsonClass", "jsonClass", this)
                        _mask0 = _mask0 and 4294967293.toInt()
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
            @Suppress("UNCHECKED_CAST") val localConstructor:
                    Constructor<MoviePlanResponse.MoviePlan.Subtitles.Track> =
                    this@MoviePlanResponse_MoviePlan_Subtitles_TrackJsonAdapter.constructorRef
                            ?: MoviePlanResponse.MoviePlan.Subtitles.Track::class.java.getDeclaredConstructor(List::class.java, String::class.java,
                                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                                this@MoviePlanResponse_MoviePlan_Subtitles_TrackJsonAdapter.constructorRef = it }
            // Arguments are the two fields, then the mask, then null for the marker parameter.
            // With only "clips" read, the mask is -2, so the class default is used for jsonClass.
            localConstructor.newInstance(
                    clips,
                    jsonClass,
                    _mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: MoviePlanResponse.MoviePlan.Subtitles.Track?) {
        // A JSON null for this type is handled only if the caller wraps this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("clips")
            clipsAdapter.toJson(this, value.clips)
            name("jsonClass")
            jsonClassAdapter.toJson(this, value.jsonClass)
            endObject()
        }
    }

    /**
     * 65 is the exact length of the result: 21 characters for the prefix, 43 for the type name and
     * 1 for the closing parenthesis.
     */
    override fun toString(): String = StringBuilder(65)

            .append("GeneratedJsonAdapter(").append("MoviePlanResponse.MoviePlan.Subtitles.Track")

            .append(')').toString()
}
