/*
 * Holds a version for the target-frame-rate message of one component type under a fixed code.
 * Equality and the hash use only componentType, so the version is ignored.
 */
package app.entity

import app.codes.MessageCode

class TargetFrameRateEntity(
    val componentType: Int,
) {
  var version = 0
  val type: MessageCode = MessageCode.BasicTargetFrameRate

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TargetFrameRateEntity) return false

    if (componentType != other.componentType) return false

    return true
  }

  override fun hashCode(): Int {
    return componentType
  }

  override fun toString(): String {
    return "BestelUnityBasicTargetFrameRateEntity(mComponentType=$componentType)"
  }
}
