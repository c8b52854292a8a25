/*
 * Describes texture data for one component type: plan identifiers, a source url and tag, a texture
 * pointer held as an Int, the dimensions, the frame time and the frame index. equals and hashCode
 * compare only componentType.
 */
package app.entity

import app.codes.MessageCode

class TextureDataEntity(
    val componentType: Int,
) {
  var planType: Int = 0
  var moviePlanIndex: Int = 0
  var moviePlanTag: String = ""
  var url: String = ""
  var tag: String = ""
  var texturePtr: Int = 0
  var width: Int = 0
  var height: Int = 0
  var frameTime: Float = 0f
  var currentFrameIndex: Int = 0
  /**
   * Each instance creates its own TextureDimensions. toString leaves it out and equals ignores it,
   * as it ignores every field except componentType.
   */
  var size: TextureDimensions = TextureDimensions()
  val type = MessageCode.BasicTextureData

  override fun toString(): String {
    return "BestelUnityBasicTextureDataEntity(mComponentType=$componentType, mType=$type, planType=$planType, moviePlanIndex=$moviePlanIndex, moviePlanTag='$moviePlanTag', url='$url', tag='$tag', texturePtr=$texturePtr, width=$width, height=$height, frameTime=$frameTime, currentFrameIndex=$currentFrameIndex)"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TextureDataEntity) return false

    if (componentType != other.componentType) return false

    return true
  }

  override fun hashCode(): Int {
    return componentType
  }

}
