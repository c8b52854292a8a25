/*
 * Reports preprocessing as a progress count and a total for one component type, and both start at
 * 0. Equality and hashing look only at componentType, not at the counts.
 */
package app.entity

import app.codes.MessageCode

class PreprocessingProgressEntity(
    val componentType: Int,
) {
  var progress = 0
  var total = 0
  val type = MessageCode.BasicPreprocessingProgress

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PreprocessingProgressEntity) return false

    if (componentType != other.componentType) return false

    return true
  }

  override fun hashCode(): Int {
    return componentType
  }

  override fun toString(): String {
    return "BestelUnityBasicPreprocessingProgressEntity(mComponentType=$componentType)"
  }
}
