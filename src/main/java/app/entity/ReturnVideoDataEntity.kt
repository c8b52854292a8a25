/*
 * Describes returned video data for one component type: plan identifiers, a texture pointer held
 * as an Int, the frame size and the frame position. toString prints every field, while equals and
 * hashCode use componentType alone, so two entities holding different frames compare equal.
 */
package app.entity

import app.codes.MessageCode

class ReturnVideoDataEntity(
    val componentType: Int,
) {
  var planType: Int = 0
  var moviePlanIndex: Int = 0
  var moviePlanTag: String = ""
  var texturePtr: Int = 0
  var width: Int = 0
  var height: Int = 0
  var frameIndex: Int = 0
  var frameCount: Int = 0
  val type = MessageCode.BasicReturnVideoData

  override fun toString(): String {
    return "BestelUnityBasicReturnVideoDataEntity(mComponentType=$componentType, mType=$type, planType=$planType, moviePlanIndex=$moviePlanIndex, moviePlanTag='$moviePlanTag', texturePtr=$texturePtr, width=$width, height=$height, frameIndex=$frameIndex, frameCount=$frameCount)"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ReturnVideoDataEntity) return false

    if (componentType != other.componentType) return false

    return true
  }

  override fun hashCode(): Int {
    return componentType
  }

}
