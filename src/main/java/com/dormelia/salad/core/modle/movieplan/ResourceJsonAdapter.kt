/*
 * Converts a Resource to and from a JSON object with Moshi, handing each property's value to a
 * per-type adapter fetched once from the Moshi instance when this adapter is built. fromJson
 * matches keys against a fixed name table and reads values into locals. It records in a bitmask
 * which constructor parameters were present, then builds the object through Resource's
 * default-argument constructor, found by reflection and cached after first use. isSelected is read
 * separately and assigned after construction, and toJson writes every property under the same key
 * names in a fixed order.
 */
package com.dormelia.salad.core.modle.movieplan

import com.dormelia.salad.core.modle.ExtendInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResourceJsonAdapter(moshi: Moshi) : JsonAdapter<Resource>() {
    /**
     * selectName returns a key's position in this list, so the numbered when branches in fromJson
     * and the bits they clear depend on this exact order; adding or reordering a name means
     * renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cover",
            "cutPolicy",
            "effectPolicy",
            "etag",
            "fps",
            "from",
            "jsonClass",
            "mask",
            "originSlotType",
            "period",
            "resolutionUris",
            "resourceId",
            "shiftEffect",
            "to",
            "uri",
            "sceneGroupId",
            "extendInfo",
            "isSelected")

    /**
     * One String adapter serves every String property and one Double adapter every double
     * property; the last argument only names a property for Moshi's error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "cover")

    private val cutPolicyAdapter: JsonAdapter<Resource.CutPolicy> = moshi.adapter(Resource.CutPolicy::class.java, emptySet(), "cutPolicy")

    private val effectPolicyAdapter: JsonAdapter<Resource.EffectPolicy> = moshi.adapter(Resource.EffectPolicy::class.java, emptySet(), "effectPolicy")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "fps")

    private val maskAdapter: JsonAdapter<Resource.Mask> = moshi.adapter(Resource.Mask::class.java, emptySet(), "mask")

    /**
     * Built from a parameterized List type, so each element is decoded by the ResolutionUri
     * adapter.
     */
    private val resolutionUrisAdapter: JsonAdapter<List<MoviePlanResponse.MoviePlan.Material.ResolutionUri>> = moshi.adapter(Types.newParameterizedType(
        MutableList::class.java, MoviePlanResponse.MoviePlan.Material.ResolutionUri::class.java), emptySet(), "resolutionUris")

    private val shiftEffectAdapter: JsonAdapter<Resource.ShiftEffect> = moshi.adapter(Resource.ShiftEffect::class.java, emptySet(), "shiftEffect")

    private val extendInfoAdapter: JsonAdapter<ExtendInfo> = moshi.adapter(ExtendInfo::class.java, emptySet(), "extendInfo")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isSelected")

    @Volatile
    private var constructorRef: Constructor<Resource>? = null

    /**
     * A JSON null for a required property throws the JsonDataException built by
     * Util.unexpectedNull, while cutPolicy, effectPolicy, mask, shiftEffect and extendInfo accept
     * null.
     */
    override fun fromJson(reader: JsonReader): Resource {
        var result: Resource
        var cover: String? = null
        var cutPolicy: Resource.CutPolicy? = null
        var effectPolicy: Resource.EffectPolicy? = null
        var etag: String? = null
        // If the key is absent, 0.0 is passed for this primitive slot, but its bit stays set, so
        // the constructor applies its declared default instead.
        var fps: Double? = 0.0
        var from: Double? = 0.0
        var jsonClass: String? = null
        var mask: Resource.Mask? = null
        var originSlotType: String? = null
        var period: Double? = 0.0
        var resolutionUris: List<MoviePlanResponse.MoviePlan.Material.ResolutionUri>? = null
        var resourceId: String? = null
        var shiftEffect: Resource.ShiftEffect? = null
        var to: Double? = 0.0
        var uri: String? = null
        var sceneGroupId: String? = null
        var extendInfo: ExtendInfo? = null
        // isSelected has no constructor parameter and no mask bit; it stays null unless its key
        // appears.
        var isSelected: Boolean? = null
        // A bit stays set for each property that is absent, so the constructor uses its default value.
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when(reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // Each branch clears the bit whose position equals the constructor parameter's
                    // index. If an object holds only cover and fps, bits 0 and 4 are cleared and
                    // mask0 becomes 0xFFFFFFEE, so the constructor keeps those two values and
                    // defaults the other fifteen.
                    cover = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cover",
                            "cover",
                            reader)
                    mask0 = mask0 and 0xfffffffeL.toInt()
                }
                1 -> {
                    // No null check: a JSON null is passed to the constructor as null, and because
                    // the bit is still cleared the default is not used.
                    cutPolicy = cutPolicyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffdL.toInt()
                }
                2 -> {
                    effectPolicy = effectPolicyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffbL.toInt()
                }
                3 -> {
                    etag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("etag",
                            "etag",
                            reader)
                    mask0 = mask0 and 0xfffffff7L.toInt()
                }
                4 -> {
                    fps = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fps", "fps",
                            reader)
                    mask0 = mask0 and 0xffffffefL.toInt()
                }
                5 -> {
                    from = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("from",
                            "from",
                            reader)
                    mask0 = mask0 and 0xffffffdfL.toInt()
                }
                6 -> {
                    jsonClass = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jsonClass",
                            "jsonClass",
                            reader)
                    mask0 = mask0 and 0xffffffbfL.toInt()
                }
                7 -> {
                    mask = maskAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7fL.toInt()
                }
                8 -> {
                    originSlotType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("originSlotType",
                            "originSlotType",
                            reader)
                    mask0 = mask0 and 0xfffffeffL.toInt()
                }
                9 -> {
                    period = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("period",
                            "period",
                            reader)
                    mask0 = mask0 and 0xfffffdffL.toInt()
                }
                10 -> {
                    resolutionUris = resolutionUrisAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resolutionUris",
                            "resolutionUris",
                            reader)
                    mask0 = mask0 and 0xfffffbffL.toInt()
                }
                11 -> {
                    resourceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resourceId",
                            "resourceId",
                            reader)
                    mask0 = mask0 and 0xfffff7ffL.toInt()
                }
                12 -> {
                    shiftEffect = shiftEffectAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefffL.toInt()
                }
                13 -> {
                    to = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("to", "to",
                            reader)
                    mask0 = mask0 and 0xffffdfffL.toInt()
                }
                14 -> {
                    uri = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uri", "uri",
                            reader)
                    mask0 = mask0 and 0xffffbfffL.toInt()
                }
                15 -> {
                    sceneGroupId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sceneGroupId",
                            "sceneGroupId",
                            reader)
                    mask0 = mask0 and 0xffff7fffL.toInt()
                }
                16 -> {
                    extendInfo = extendInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffffL.toInt()
                }
                // Clears no bit because isSelected is not a constructor argument; as in every
                // branch, a repeated key overwrites the earlier value.
                17 -> isSelected = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSelected",
                    "isSelected",
                    reader)
            }
        }
        reader.endObject()
        // The volatile field is read once, so the null check and the call use the same value.
        val localConstructor = constructorRef
        if (localConstructor == null) {
            // Kotlin's synthetic default-argument constructor takes the seventeen property types
            // in declaration order, then the Int bitmask and a DefaultConstructorMarker. Any
            // change to Resource's primary constructor must be mirrored here, or
            // getDeclaredConstructor throws NoSuchMethodException.
            val constructor = Resource::class.java.getDeclaredConstructor(String::class.java,
                    Resource.CutPolicy::class.java,
                    Resource.EffectPolicy::class.java,
                    String::class.java,
                    Double::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    String::class.java,
                    Resource.Mask::class.java,
                    String::class.java,
                    Double::class.javaPrimitiveType,
                    List::class.java,
                    String::class.java,
                    Resource.ShiftEffect::class.java,
                    Double::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    ExtendInfo::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
            constructorRef = constructor
            // The trailing null fills the marker parameter; the double locals are never null, so
            // reflection can unbox them.
            result = constructor.newInstance(cover, cutPolicy, effectPolicy, etag, fps, from, jsonClass,
                    mask, originSlotType, period, resolutionUris, resourceId, shiftEffect, to, uri, sceneGroupId,
                    extendInfo, mask0, null)
        } else {
            result = localConstructor.newInstance(cover, cutPolicy, effectPolicy, etag, fps, from,
                    jsonClass, mask, originSlotType, period, resolutionUris, resourceId, shiftEffect,
                    to, uri, sceneGroupId, extendInfo, mask0, null)
        }
        // When the key was absent, the value set by the constructor is kept.
        result.isSelected = isSelected ?: result.isSelected
        return result
    }

    override fun toJson(writer: JsonWriter, value: Resource?) {
        // Null is rejected rather than written as JSON null; nullSafe() on this adapter handles
        // that case.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All eighteen keys are written every time, in the order of the options table; nullable
        // nested values go straight to their adapters.
        writer.beginObject()
        writer.name("cover")
        stringAdapter.toJson(writer, value.cover)
        writer.name("cutPolicy")
        cutPolicyAdapter.toJson(writer, value.cutPolicy)
        writer.name("effectPolicy")
        effectPolicyAdapter.toJson(writer, value.effectPolicy)
        writer.name("etag")
        stringAdapter.toJson(writer, value.etag)
        writer.name("fps")
        doubleAdapter.toJson(writer, value.fps)
        writer.name("from")
        doubleAdapter.toJson(writer, value.from)
        writer.name("jsonClass")
        stringAdapter.toJson(writer, value.jsonClass)
        writer.name("mask")
        maskAdapter.toJson(writer, value.mask)
        writer.name("originSlotType")
        stringAdapter.toJson(writer, value.originSlotType)
        writer.name("period")
        doubleAdapter.toJson(writer, value.period)
        writer.name("resolutionUris")
        resolutionUrisAdapter.toJson(writer, value.resolutionUris)
        writer.name("resourceId")
        stringAdapter.toJson(writer, value.resourceId)
        writer.name("shiftEffect")
        shiftEffectAdapter.toJson(writer, value.shiftEffect)
        writer.name("to")
        doubleAdapter.toJson(writer, value.to)
        writer.name("uri")
        stringAdapter.toJson(writer, value.uri)
        writer.name("sceneGroupId")
        stringAdapter.toJson(writer, value.sceneGroupId)
        writer.name("extendInfo")
        extendInfoAdapter.toJson(writer, value.extendInfo)
        writer.name("isSelected")
        booleanAdapter.toJson(writer, value.isSelected)
        writer.endObject()
    }

    /**
     * The 23 is only the builder's starting capacity; the builder grows to fit the text.
     */
    override fun toString(): String = buildString(23) {
            append("GeneratedJsonAdapter(").append("Resource").append(')') }
}
