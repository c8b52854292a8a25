/*
 * Identifies a frames-info message by its component type alone and carries no payload. equals and
 * hashCode both reduce to componentType.
 */
package app.entity

import app.codes.MessageCode

class FramesInfosEntity(
    val componentType: Int,
) {
  val type = MessageCode.BasicFramesInfos

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FramesInfosEntity) return false

    if (componentType != other.componentType) return false

    return true
  }

  override fun hashCode(): Int {
    return componentType
  }

  override fun toString(): String {
    return "BestelUnityBasicFramesInfosEntity(mComponentType=$componentType)"
  }
}
