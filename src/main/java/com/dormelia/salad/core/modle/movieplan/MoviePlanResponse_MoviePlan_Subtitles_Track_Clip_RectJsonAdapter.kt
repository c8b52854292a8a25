/*
 * Converts between a JSON object with height, jsonClass, width, x and y and a Rect, using one
 * double adapter for the four numbers and one string adapter for jsonClass. fromJson reads names
 * in any order, skips unknown ones and clears one mask bit per field read. It then builds the Rect
 * through the Kotlin defaults constructor, cached after its first reflective lookup, so absent
 * fields get the class's defaults. toJson writes all five fields in a fixed order.
 */
package com.dormelia.salad.core.modle.movieplan

import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse.MoviePlan.Subtitles.Track.Clip
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [MoviePlanResponse.MoviePlan.Subtitles.Track.Clip.Rect].
 */
class MoviePlanResponse_MoviePlan_Subtitles_Track_Clip_RectJsonAdapter(moshi: Moshi) :
        JsonAdapter<Clip.Rect>() {

    /**
     * Index n of a name is both its when branch and the mask bit it clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("height", "jsonClass", "width", "x", "y")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
            emptySet(), "height")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "jsonClass")

    @Volatile
    private var constructorRef: Constructor<Clip.Rect>? = null

    override fun fromJson(reader: JsonReader): Clip.Rect {
        // The four doubles start at 0.0 rather than null because they go to primitive double
        // parameters. newInstance would reject a null there even when the mask bit marks the value
        // as unused.
        var height: Double? = 0.0
        var jsonClass: String? = null
        var width: Double? = 0.0
        var x: Double? = 0.0
        var y: Double? = 0.0

        return reader.run {
            beginObject()
            // Each cleared bit marks a property that was read; the others take their defaults
            var _mask0 = -1
            while (hasNext()) {
                when (selectName(options)) {
                    0 -> {
                        // height
                        height = doubleAdapter.fromJson(this)
                                ?: throw Util.unexpectedNull("height", "height", this)
                        // -2 clears bit 0 (height). Example: an object holding only x and y leaves
                        // the mask at -1 minus 8 minus 16, which is -25, so height, jsonClass and
                        // width take defaults.
                        _mask0 = _mask0 and 4294967294.toInt()
                    }
                    1 -> {
                        // jsonClass
                        jsonClass = stringAdapter.fromJson(this)
                                ?: throw Util.unexpectedNull("jsonClass", "jsonClass", this)
                        _mask0 = _mask0 and 4294967293.toInt()
                    }
                    2 -> {
                        // width
                        width = doubleAdapter.fromJson(this)
                                ?: throw Util.unexpectedNull("width", "width", this)
                        _mask0 = _mask0 and 4294967291.toInt()
                    }
                    3 -> {
                        // x
                        x = doubleAdapter.fromJson(this)
                                ?: throw Util.unexpectedNull("x", "x", this)
                        _mask0 = _mask0 and 4294967287.toInt()
                    }
                    4 -> {
                        // y
                        y = doubleAdapter.fromJson(this)
                                ?: throw Util.unexpectedNull("y", "y", this)
                        _mask0 = _mask0 and 4294967279.toInt()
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
            @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<MoviePlanResponse.MoviePlan.Subtitles.Track.Clip.Rect> =
                    this@MoviePlanResponse_MoviePlan_Subtitles_Track_Clip_RectJsonAdapter.constructorRef
                            ?: MoviePlanResponse.MoviePlan.Subtitles.Track.Clip.Rect::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType, String::class.java,
                                    Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                                    Double::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this@MoviePlanResponse_MoviePlan_Subtitles_Track_Clip_RectJsonAdapter.constructorRef = it }
            // Argument order matches the parameter types looked up above: the five fields in
            // declaration order, the mask, then null for the marker.
            localConstructor.newInstance(
                    height,
                    jsonClass,
                    width,
                    x,
                    y,
                    _mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: Clip.Rect?) {
        // Null values are rejected here; callers that can hold a null Rect need nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("height")
            doubleAdapter.toJson(this, value.height)
            name("jsonClass")
            stringAdapter.toJson(this, value.jsonClass)
            name("width")
            doubleAdapter.toJson(this, value.width)
            name("x")
            doubleAdapter.toJson(this, value.x)
            name("y")
            doubleAdapter.toJson(this, value.y)
            endObject()
        }
    }

    /**
     * 75 is the exact result length: 21 for the prefix, 53 for the type name, 1 for ')'.
     */
    override fun toString(): String = StringBuilder(75)

            .append("GeneratedJsonAdapter(").append("MoviePlanResponse.MoviePlan.Subtitles.Track.Clip.Rect")

            .append(')').toString()
}
