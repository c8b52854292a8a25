/*
 * Holds one video resource of a movie plan as Moshi JSON models, with nested types for trim range,
 * start and end frames, a mask with a hole, and a shift effect. Each field has a default, so a
 * missing JSON key falls back to an empty string, zero or a default nested object. Every class is
 * Serializable, so a whole resource can be passed on as one object.
 */
package com.dormelia.salad.core.modle.movieplan

import com.dormelia.salad.core.modle.ExtendInfo
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * An absent key gives the default nested object, but an explicit JSON null still makes these
 * nullable fields null, so readers must null-check them.
 */
@JsonClass(generateAdapter = true)
data class Resource(
    val cover: String = "",
    var cutPolicy: CutPolicy? = CutPolicy(),
    var effectPolicy: EffectPolicy? = EffectPolicy(),
    val etag: String = "",    //视频uri的etag
    var fps: Double = 0.0,
    var from: Double = 0.0,
    var jsonClass: String = "",
    val mask: Mask? = Mask(),
    val originSlotType: String = "",
    var period: Double = 0.0,
    var resolutionUris: List<MoviePlanResponse.MoviePlan.Material.ResolutionUri> = listOf(),
    var resourceId: String = "",   //视频对应的resource在该成片中的唯一id
    val shiftEffect: ShiftEffect? = ShiftEffect(),
    var to: Double = 0.0,
    var uri: String = "",    //视频uri地址
    var sceneGroupId: String = "",
    var extendInfo: ExtendInfo? = ExtendInfo(false, false),
) : Serializable {
    /**
     * Declared outside the constructor, so it is left out of equals, hashCode and toString, and
     * copy() resets it to false.
     */
    var isSelected: Boolean = false // 记录选中状态
    
    /**
     * Unlike the other nested types, jsonClass defaults to BaseCutPolicy and rate to 1.0.
     */
    @JsonClass(generateAdapter = true)
    data class CutPolicy(
        var from: Double = 0.0,
        val highlightTime: Double = 0.0,
        val jsonClass: String = "BaseCutPolicy",
        var rate: Double = 1.0,
        var to: Double = 0.0
    ) : Serializable
    
    @JsonClass(generateAdapter = true)
    data class EffectPolicy(
        var endFrame: Frame = Frame(),
        val jsonClass: String = "",
        val reversal: Int = 0,
        val startFrame: Frame = Frame(),
        val upend: Int = 0
    ) : Serializable {
        @JsonClass(generateAdapter = true)
        data class Frame(
            var height: Double = 0.0,
            val jsonClass: String = "",
            var width: Double = 0.0,
            var x: Double = 0.0,
            var y: Double = 0.0
        ) : Serializable
    }
    
    /**
     * Mask sizes are whole numbers, while the hole's size and position are Double.
     */
    @JsonClass(generateAdapter = true)
    data class Mask(
        val height: Int = 0,
        val hole: Hole = Hole(),
        val jsonClass: String = "",
        val width: Int = 0
    ) : Serializable {
        @JsonClass(generateAdapter = true)
        data class Hole(
            val height: Double = 0.0,
            val jsonClass: String = "",
            val width: Double = 0.0,
            val x: Double = 0.0,
            val y: Double = 0.0
        ) : Serializable
    }
    
    @JsonClass(generateAdapter = true)
    data class ShiftEffect(
        var etag: String = "",
        val jsonClass: String = "",
        val point: Double = 0.0,
        var uri: String = ""
    ) : Serializable
}
