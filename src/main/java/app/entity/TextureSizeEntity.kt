/*
 * Holds a named texture's width, height, scale, stride and channel count for one component type,
 * and all of them start at zero or empty. Equality and hashing use only componentType.
 */
package app.entity

import app.codes.MessageCode

class TextureSizeEntity(
    val componentType: Int,
) {
  var name: String = ""
  var width: Int = 0
  var height: Int = 0
  var scale: Float = 0f
  var stride: Int = 0
  var channels: Int = 0
  val type = MessageCode.BasicTextureSize

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TextureSizeEntity) return false

    if (componentType != other.componentType) return false

    return true
  }

  override fun hashCode(): Int {
    return componentType
  }

  override fun toString(): String {
    return "BestelUnityBasicTextureSizeEntity(mComponentType=$componentType)"
  }
}
