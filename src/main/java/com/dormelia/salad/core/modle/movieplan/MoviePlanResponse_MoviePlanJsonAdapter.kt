/*
 * Converts a MoviePlanResponse.MoviePlan to and from a JSON object using Moshi. The constructor
 * resolves one delegate adapter for each distinct property type from the given Moshi instance.
 * fromJson matches incoming keys against a fixed name table and hands each value to its delegate.
 * It records in a bit mask which properties appeared, then builds the object through a reflected,
 * cached Kotlin default-argument constructor. toJson walks the same nineteen properties in the
 * same order, so the read and write sides must be changed together when a property is added,
 * removed or renamed.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Every nested adapter is requested from Moshi once, here at construction. If Moshi cannot supply
 * one, adapter() throws now rather than partway through parsing.
 */
class MoviePlanResponse_MoviePlanJsonAdapter(moshi: Moshi) : JsonAdapter<MoviePlanResponse.MoviePlan>() {
    /**
     * The position of each name is the index that selectName returns. That index picks both the
     * branch in fromJson and the mask bit the branch clears; for example, "version" is index 15
     * and clears bit 15. Reordering this list without reordering the branches would store values
     * in the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("captions",
            "covers",
            "effects",
            "filters",
            "frameType",
            "info",
            "jsonClass",
            "materials",
            "movieMakerId",
            "music",
            "options",
            "paragraphs",
            "shift",
            "subtitleShift",
            "subtitles",
            "version",
            "vipMaterials",
            "watermarks",
            "moviePlanTag")

    /**
     * The element type is Any, so Moshi decodes each caption with its generic object adapter into
     * maps, lists, strings, numbers or booleans rather than into a model class.
     */
    private val captionsAdapter: JsonAdapter<List<Any>> = moshi.adapter(Types.newParameterizedType(List::class.java, Any::class.java), emptySet(), "captions")

    private val coversAdapter: JsonAdapter<List<MoviePlanResponse.MoviePlan.Cover>> = moshi.adapter(Types.newParameterizedType(List::class.java, MoviePlanResponse.MoviePlan.Cover::class.java), emptySet(), "covers")

    private val effectsAdapter: JsonAdapter<List<MoviePlanResponse.MoviePlan.Effect>> = moshi.adapter(Types.newParameterizedType(List::class.java, MoviePlanResponse.MoviePlan.Effect::class.java), emptySet(), "effects")

    private val filtersAdapter: JsonAdapter<List<MoviePlanResponse.MoviePlan.Filter>> = moshi.adapter(Types.newParameterizedType(List::class.java, MoviePlanResponse.MoviePlan.Filter::class.java), emptySet(), "filters")

    /**
     * One String adapter serves all four String properties: frameType, jsonClass, movieMakerId and
     * moviePlanTag.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "frameType")

    private val infoAdapter: JsonAdapter<MoviePlanResponse.MoviePlan.Info> = moshi.adapter(MoviePlanResponse.MoviePlan.Info::class.java, emptySet(), "info")

    private val materialsAdapter: JsonAdapter<List<MoviePlanResponse.MoviePlan.Material>> = moshi.adapter(Types.newParameterizedType(List::class.java, MoviePlanResponse.MoviePlan.Material::class.java), emptySet(), "materials")

    private val musicAdapter: JsonAdapter<MoviePlanResponse.MoviePlan.Music> = moshi.adapter(MoviePlanResponse.MoviePlan.Music::class.java, emptySet(), "music")

    private val optionsAdapter: JsonAdapter<MoviePlanResponse.MoviePlan.Options> = moshi.adapter(MoviePlanResponse.MoviePlan.Options::class.java, emptySet(), "options")

    private val paragraphsAdapter: JsonAdapter<List<MoviePlanResponse.MoviePlan.Paragraph>> = moshi.adapter(Types.newParameterizedType(List::class.java, MoviePlanResponse.MoviePlan.Paragraph::class.java), emptySet(), "paragraphs")

    private val shiftAdapter: JsonAdapter<MoviePlanResponse.MoviePlan.Shift> = moshi.adapter(MoviePlanResponse.MoviePlan.Shift::class.java, emptySet(), "shift")

    private val subtitleShiftAdapter: JsonAdapter<MoviePlanResponse.MoviePlan.SubtitleShift> = moshi.adapter(MoviePlanResponse.MoviePlan.SubtitleShift::class.java, emptySet(), "subtitleShift")

    private val subtitlesAdapter: JsonAdapter<MoviePlanResponse.MoviePlan.Subtitles> = moshi.adapter(MoviePlanResponse.MoviePlan.Subtitles::class.java, emptySet(), "subtitles")

    private val versionAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "version")

    private val vipMaterialsAdapter: JsonAdapter<MoviePlanResponse.MoviePlan.VipMaterials> = moshi.adapter(MoviePlanResponse.MoviePlan.VipMaterials::class.java, emptySet(), "vipMaterials")

    private val watermarksAdapter: JsonAdapter<List<MoviePlanResponse.MoviePlan.Watermark>> = moshi.adapter(Types.newParameterizedType(List::class.java, MoviePlanResponse.MoviePlan.Watermark::class.java), emptySet(), "watermarks")

    /**
     * Holds the reflective constructor after the first fromJson call. Volatile makes the stored
     * reference visible to other threads. Two threads parsing at once may both perform the lookup,
     * and the later write replaces the earlier one with a constructor for the same signature.
     */
    @Volatile
    private var constructorRef: Constructor<MoviePlanResponse.MoviePlan>? = null
    /**
     * Reads one JSON object in any key order. A JSON null for any known key stops parsing with
     * Util.unexpectedNull. An absent key leaves its local at null or 0 and its mask bit set, so
     * the constructor substitutes the property's declared default. A key repeated in the input
     * overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): MoviePlanResponse.MoviePlan {
        var captions: List<Any>? = null
        var covers: List<MoviePlanResponse.MoviePlan.Cover>? = null
        var effects: List<MoviePlanResponse.MoviePlan.Effect>? = null
        var filters: List<MoviePlanResponse.MoviePlan.Filter>? = null
        var frameType: String? = null
        var info: MoviePlanResponse.MoviePlan.Info? = null
        var jsonClass: String? = null
        var materials: List<MoviePlanResponse.MoviePlan.Material>? = null
        var movieMakerId: String? = null
        var music: MoviePlanResponse.MoviePlan.Music? = null
        // This local shadows the options field, which is why the loop reaches the name table
        // through this.options.
        var options: MoviePlanResponse.MoviePlan.Options? = null
        var paragraphs: List<MoviePlanResponse.MoviePlan.Paragraph>? = null
        var shift: MoviePlanResponse.MoviePlan.Shift? = null
        var subtitleShift: MoviePlanResponse.MoviePlan.SubtitleShift? = null
        var subtitles: MoviePlanResponse.MoviePlan.Subtitles? = null
        // Starts at 0 instead of null so the primitive int slot of the constructor always receives
        // a value, even when "version" is absent.
        var version: Int = 0
        var vipMaterials: MoviePlanResponse.MoviePlan.VipMaterials? = null
        var watermarks: List<MoviePlanResponse.MoviePlan.Watermark>? = null
        var moviePlanTag: String? = null
        reader.beginObject()
        // Each cleared bit marks a property read from JSON; set bits take the constructor's defaults
        var mask0 = -1
        // Worked example: a body holding only "covers" and "version" clears bit 1 (0xfffffffd) and
        // bit 15 (0xffff7fff). That leaves mask0 = 0xffff7ffd, so every other property falls back
        // to its default.
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // A JSON null throws here instead of keeping the default, so a caller can only
                    // get the default by omitting the key.
                    captions = (this.captionsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("captions", "captions", reader))
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    covers = (this.coversAdapter.fromJson(reader) ?: throw Util.unexpectedNull("covers", "covers", reader))
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    effects = (this.effectsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("effects", "effects", reader))
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    filters = (this.filtersAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filters", "filters", reader))
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    frameType = (this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("frameType", "frameType", reader))
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    info = (this.infoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("info", "info", reader))
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    jsonClass = (this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jsonClass", "jsonClass", reader))
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    materials = (this.materialsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("materials", "materials", reader))
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    movieMakerId = (this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("movieMakerId", "movieMakerId", reader))
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    music = (this.musicAdapter.fromJson(reader) ?: throw Util.unexpectedNull("music", "music", reader))
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    options = (this.optionsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("options_", "options", reader))
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    paragraphs = (this.paragraphsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("paragraphs", "paragraphs", reader))
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    shift = (this.shiftAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shift", "shift", reader))
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    subtitleShift = (this.subtitleShiftAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subtitleShift", "subtitleShift", reader))
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    subtitles = (this.subtitlesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subtitles", "subtitles", reader))
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    version = (this.versionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader))
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    vipMaterials = (this.vipMaterialsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("vipMaterials", "vipMaterials", reader))
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    watermarks = (this.watermarksAdapter.fromJson(reader) ?: throw Util.unexpectedNull("watermarks", "watermarks", reader))
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    moviePlanTag = (this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("moviePlanTag", "moviePlanTag", reader))
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                -1 -> {
                    // Unknown keys come back as -1. Both the name and its whole value, including
                    // nested objects or arrays, are discarded so that the reader stays positioned
                    // on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Construction happens only after the closing brace is consumed, so every mask bit is
        // final before it reaches the constructor.
        reader.endObject()
        // The parameter list mirrors the MoviePlan constructor in declaration order. It is
        // followed by an int for the default mask and by the marker type that identifies Kotlin's
        // default-argument constructor. Any mismatch makes getDeclaredConstructor throw
        // NoSuchMethodException. One int mask is enough because 19 properties fit within 32 bits.
        val localConstructor: Constructor<MoviePlanResponse.MoviePlan> = this.constructorRef
                ?: MoviePlanResponse.MoviePlan::class.java.getDeclaredConstructor(
                        List::class.java,
                        List::class.java,
                        List::class.java,
                        List::class.java,
                        String::class.java,
                        MoviePlanResponse.MoviePlan.Info::class.java,
                        String::class.java,
                        List::class.java,
                        String::class.java,
                        MoviePlanResponse.MoviePlan.Music::class.java,
                        MoviePlanResponse.MoviePlan.Options::class.java,
                        List::class.java,
                        MoviePlanResponse.MoviePlan.Shift::class.java,
                        MoviePlanResponse.MoviePlan.SubtitleShift::class.java,
                        MoviePlanResponse.MoviePlan.Subtitles::class.java,
                        Int::class.javaPrimitiveType,
                        MoviePlanResponse.MoviePlan.VipMaterials::class.java,
                        List::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Arguments follow the lookup order above, and the trailing null fills the marker slot.
        // Wherever a mask bit is still set, the constructor ignores the passed null or 0 and
        // evaluates that property's default. An exception thrown inside the constructor surfaces
        // wrapped in InvocationTargetException.
        return localConstructor.newInstance(
                captions,
                covers,
                effects,
                filters,
                frameType,
                info,
                jsonClass,
                materials,
                movieMakerId,
                music,
                options,
                paragraphs,
                shift,
                subtitleShift,
                subtitles,
                version,
                vipMaterials,
                watermarks,
                moviePlanTag,
                mask0,
                null)
    }

    /**
     * Writes all nineteen properties in name-table order, each through the same delegate used for
     * reading, so the output always contains every key. A null MoviePlan is rejected; callers that
     * need null support must use this adapter's nullSafe wrapper.
     */
    override fun toJson(writer: JsonWriter, value: MoviePlanResponse.MoviePlan?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject()
        writer.name("captions")
        this.captionsAdapter.toJson(writer, value.captions)
        writer.name("covers")
        this.coversAdapter.toJson(writer, value.covers)
        writer.name("effects")
        this.effectsAdapter.toJson(writer, value.effects)
        writer.name("filters")
        this.filtersAdapter.toJson(writer, value.filters)
        writer.name("frameType")
        this.stringAdapter.toJson(writer, value.frameType)
        writer.name("info")
        this.infoAdapter.toJson(writer, value.info)
        writer.name("jsonClass")
        this.stringAdapter.toJson(writer, value.jsonClass)
        writer.name("materials")
        this.materialsAdapter.toJson(writer, value.materials)
        writer.name("movieMakerId")
        this.stringAdapter.toJson(writer, value.movieMakerId)
        writer.name("music")
        this.musicAdapter.toJson(writer, value.music)
        writer.name("options")
        this.optionsAdapter.toJson(writer, value.options)
        writer.name("paragraphs")
        this.paragraphsAdapter.toJson(writer, value.paragraphs)
        writer.name("shift")
        this.shiftAdapter.toJson(writer, value.shift)
        writer.name("subtitleShift")
        this.subtitleShiftAdapter.toJson(writer, value.subtitleShift)
        writer.name("subtitles")
        this.subtitlesAdapter.toJson(writer, value.subtitles)
        writer.name("version")
        this.versionAdapter.toJson(writer, (value.version))
        writer.name("vipMaterials")
        this.vipMaterialsAdapter.toJson(writer, value.vipMaterials)
        writer.name("watermarks")
        this.watermarksAdapter.toJson(writer, value.watermarks)
        writer.name("moviePlanTag")
        this.stringAdapter.toJson(writer, value.moviePlanTag)
        writer.endObject()
    }


    /**
     * Returns a fixed label naming the adapted type, independent of any parsed state.
     */
    override fun toString(): String {
        val sb = StringBuilder(47)
        sb.append("GeneratedJsonAdapter(").append("MoviePlanResponse.MoviePlan").append(')')
        return sb.toString()
    }
}
