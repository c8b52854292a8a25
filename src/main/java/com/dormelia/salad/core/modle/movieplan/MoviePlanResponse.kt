/*
 * Models the JSON reply that carries a movie plan as nested Kotlin data classes, which Moshi's
 * generated adapters read and write. The response holds a status, a failure message and a flag
 * next to one MoviePlan, and each Transformation in its list nests a whole MoviePlan of its own
 * with from and to sizes. Every property has a default, so a field missing from the JSON falls
 * back to an empty string, zero, false, an empty list or a default-built object. A JSON null for a
 * non-null property is rejected by Moshi instead. A few properties are var, so a parsed plan can
 * be changed in place.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Decoding needs the adapter that Moshi generates from this annotation at build time; status and
 * failedMsg are plain strings, and no values are checked here.
 */
@JsonClass(generateAdapter = true)
data class MoviePlanResponse(
    val failedMsg: String = "",
    val moviePlan: MoviePlan = MoviePlan(),
    val photoLowScoreFlag: Boolean = false,
    val status: String = "",
    val transformations: List<Transformation> = emptyList()
) {
    /**
     * moviePlanTag is the only default that is not fixed. Each plan built without a tag, including
     * every default-built plan inside a response or transformation, gets "tmp_" plus the current
     * epoch milliseconds, so two otherwise empty plans made in different milliseconds are not
     * equal. A tag present in the JSON replaces it, and copy keeps it. options, subtitles and
     * watermarks take part in equals and hashCode, so reassigning them changes the plan's hash.
     */
    @JsonClass(generateAdapter = true)
    data class MoviePlan(
        val captions: List<Any> = emptyList(),
        val covers: List<Cover> = emptyList(),
        val effects: List<Effect> = emptyList(),
        val filters: List<Filter> = emptyList(),
        val frameType: String = "",
        val info: Info = Info(),
        val jsonClass: String = "",
        val materials: List<Material> = emptyList(),
        val movieMakerId: String = "",
        val music: Music = Music(),
        var options: Options = Options(),
        val paragraphs: List<Paragraph> = emptyList(),
        val shift: Shift = Shift(),
        val subtitleShift: SubtitleShift = SubtitleShift(),
        var subtitles: Subtitles = Subtitles(),
        val version: Int = 0,
        val vipMaterials: VipMaterials = VipMaterials(),
        var watermarks: List<Watermark> = emptyList(),
        val moviePlanTag: String = "tmp_" + System.currentTimeMillis()
    ) {
        /**
         * Cover, Effect, Filter, Shift and Watermark share one shape: a uri with its etag and a
         * from/to pair of Doubles. They stay distinct types, so a value of one cannot be passed as
         * another without copying its fields.
         */
        @JsonClass(generateAdapter = true)
        data class Cover(
            val etag: String = "",
            val from: Double = 0.0,
            val jsonClass: String = "",
            val to: Double = 0.0,
            val uri: String = ""
        )

        @JsonClass(generateAdapter = true)
        data class Effect(
            val etag: String = "",
            val from: Double = 0.0,
            val jsonClass: String = "",
            val to: Double = 0.0,
            val uri: String = ""
        )

        @JsonClass(generateAdapter = true)
        data class Filter(
            val etag: String = "",
            val from: Double = 0.0,
            val jsonClass: String = "",
            val to: Double = 0.0,
            val uri: String = ""
        )

        /**
         * Info has no from/to pair, and v is kept as a string, so it is neither parsed nor
         * compared as a number here.
         */
        @JsonClass(generateAdapter = true)
        data class Info(
            val etag: String = "",
            val jsonClass: String = "",
            val uri: String = "",
            val v: String = ""
        )

        /**
         * resolutionUris lists further uri entries, each paired with a Resolution, beside the
         * top-level uri; it is empty when the JSON has none.
         */
        @JsonClass(generateAdapter = true)
        data class Material(
            val etag: String = "",
            val jsonClass: String = "",
            val resolutionUris: List<ResolutionUri> = emptyList(),
            val uri: String = ""
        ) {
            /**
             * ResolutionUri and its Resolution implement Serializable, so they can go through Java
             * serialization on their own; none of the types that contain them implement it.
             */
            @JsonClass(generateAdapter = true)
            data class ResolutionUri constructor(
                val etag: String = "",
                val jsonClass: String = "",
                val resolution: Resolution = Resolution(),
                val uri: String = ""
            ): Serializable {
                /**
                 * height and width are var. Options.resolution uses this same type, so a change
                 * made through one reference is seen by every holder of that instance.
                 */
                @JsonClass(generateAdapter = true)
                data class Resolution(
                    var height: Int = 0,
                    val jsonClass: String = "",
                    var width: Int = 0
                ): Serializable
            }
        }

        /**
         * A missing period reads as 0.0 and a missing isVip as false.
         */
        @JsonClass(generateAdapter = true)
        data class Music(
            val assetBundle: String = "",
            val assetBundleEtag: String = "",
            val etag: String = "",
            val id: String = "",
            val isVip: Boolean = false,
            val jsonClass: String = "",
            val period: Double = 0.0,
            val uri: String = ""
        )

        /**
         * Only fps can be set in place. Changing period or resolution takes copy, or reassigning
         * the whole options var on MoviePlan.
         */
        @JsonClass(generateAdapter = true)
        data class Options(
            var fps: Double = 0.0,
            val jsonClass: String = "",
            val period: Double = 0.0,
            val resolution: Material.ResolutionUri.Resolution = Material.ResolutionUri.Resolution()
        )

        /**
         * isShift and usePackageKeyFrame are Ints rather than Booleans. Moshi's Int reading
         * accepts 1.0 but rejects a value such as 1.5.
         */
        @JsonClass(generateAdapter = true)
        data class Paragraph(
            val effectsStacks: List<EffectStack> = emptyList(),
            val from: Double = 0.0,
            val isShift: Int = 0,
            val jsonClass: String = "",
            val masksStacks: List<MasksStack> = emptyList(),
            val resources: List<Resource> = emptyList(),
            val to: Double = 0.0,
            val usePackageKeyFrame: Int = 0
        ) {
            /**
             * A mask entry carries three uris, and uriCore and uriTop each have their own etag.
             * point is a single Double, unlike the from/to pairs elsewhere.
             */
            @JsonClass(generateAdapter = true)
            data class MasksStack(
                val etag: String = "",
                val jsonClass: String = "",
                val point: Double = 0.0,
                val uri: String = "",
                val uriCore: String = "",
                val uriCoreEtag: String = "",
                val uriTop: String = "",
                val uriTopEtag: String = ""
            )

            /**
             * This matches MasksStack without the core and top uris.
             */
            @JsonClass(generateAdapter = true)
            data class EffectStack(
                val etag: String = "",
                val jsonClass: String = "",
                val point: Double = 0.0,
                val uri: String = ""
            )
        }

        /**
         * Shift is a single object on MoviePlan, not a list.
         */
        @JsonClass(generateAdapter = true)
        data class Shift(
            val etag: String = "",
            val from: Double = 0.0,
            val jsonClass: String = "",
            val to: Double = 0.0,
            val uri: String = ""
        )

        /**
         * Unlike Shift, SubtitleShift has no from/to pair.
         */
        @JsonClass(generateAdapter = true)
        data class SubtitleShift(
            val etag: String = "",
            val jsonClass: String = "",
            val uri: String = ""
        )

        @JsonClass(generateAdapter = true)
        data class Subtitles(
            val jsonClass: String = "",
            val tracks: List<Track> = emptyList()
        ) {
            /**
             * Subtitles nest as tracks, then clips, then rect and titles. All of these lists are
             * read-only, so changing them means replacing subtitles as a whole.
             */
            @JsonClass(generateAdapter = true)
            data class Track(
                val clips: List<Clip> = emptyList(),
                val jsonClass: String = ""
            ) {
                /**
                 * A missing verticalScaleRatio reads as 0.0, not 1.0, and a missing trackLevel
                 * reads as 0.
                 */
                @JsonClass(generateAdapter = true)
                data class Clip(
                    val animation: String = "",
                    val animationEtag: String = "",
                    val etag: String = "",
                    val from: Double = 0.0,
                    val id: String = "",
                    val isVip: Boolean = false,
                    val jsonClass: String = "",
                    val rect: Rect = Rect(),
                    val titles: List<Title> = emptyList(),
                    val to: Double = 0.0,
                    val trackLevel: Int = 0,
                    val uri: String = "",
                    val verticalScaleRatio: Double = 0.0
                ) {
                    /**
                     * The coordinates have no range check, so any values pass through unchanged.
                     */
                    @JsonClass(generateAdapter = true)
                    data class Rect(
                        val height: Double = 0.0,
                        val jsonClass: String = "",
                        val width: Double = 0.0,
                        val x: Double = 0.0,
                        val y: Double = 0.0
                    )

                    /**
                     * maxChars defaults to 0 and is not checked against content here.
                     */
                    @JsonClass(generateAdapter = true)
                    data class Title(
                        val content: String = "",
                        val editable: Boolean = false,
                        val jsonClass: String = "",
                        val language: String = "",
                        val maxChars: Int = 0,
                        val sketchTextId: String = "",
                        val titleType: String = ""
                    )
                }
            }
        }

        /**
         * captions and subtitles are List<Any>, so Moshi fills them with its untyped forms (maps,
         * lists, strings, Doubles and booleans). musics is typed as strings.
         */
        @JsonClass(generateAdapter = true)
        data class VipMaterials(
            val captions: List<Any> = emptyList(),
            val jsonClass: String = "",
            val musics: List<String> = emptyList(),
            val subtitles: List<Any> = emptyList()
        )

        /**
         * watermarks is var on MoviePlan, so the whole list can be replaced after parsing.
         */
        @JsonClass(generateAdapter = true)
        data class Watermark(
            val etag: String = "",
            val from: Double = 0.0,
            val jsonClass: String = "",
            val to: Double = 0.0,
            val uri: String = ""
        )
    }

    /**
     * When the JSON leaves out its plan, a transformation gets a fresh default MoviePlan with its
     * own tmp_ tag. transferType is an unchecked string.
     */
    @JsonClass(generateAdapter = true)
    data class Transformation(
        val from: From = From(),
        val moviePlan: MoviePlan = MoviePlan(),
        val to: To = To(),
        val transferType: String = ""
    ) {
        /**
         * From and To have identical fields but are separate types; each defaults to 0 by 0.
         */
        @JsonClass(generateAdapter = true)
        data class From(
            val height: Int = 0,
            val width: Int = 0
        )

        @JsonClass(generateAdapter = true)
        data class To(
            val height: Int = 0,
            val width: Int = 0
        )
    }
}
