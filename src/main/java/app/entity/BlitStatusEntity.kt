/*
 * Holds a component type and a version for a blit-status message. Equality and the hash use only
 * componentType, so two instances that differ only in version compare equal.
 */
package app.entity

import app.codes.MessageCode

class BlitStatusEntity(
    val componentType: Int,
) {
  var version = 0
  val type = MessageCode.BasicBlitStatus

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BlitStatusEntity) return false

    if (componentType != other.componentType) return false

    return true
  }

  override fun hashCode(): Int {
    return componentType
  }

  override fun toString(): String {
    return "BestelUnityBasicBlitStatusEntity(mComponentType=$componentType)"
  }
}
