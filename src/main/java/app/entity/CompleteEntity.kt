/*
 * Marks completion for one component type, and toString also prints the fixed message code.
 * Equality and the hash compare only componentType, so two CompleteEntity(3) instances are equal.
 */
package app.entity

import app.codes.MessageCode

class CompleteEntity(
    val componentType: Int,
) {
  val type = MessageCode.BasicComplete

  override fun toString(): String {
    return "BestelUnityBasicCompleteEntity(mComponentType=$componentType, mType=$type)"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CompleteEntity) return false

    if (componentType != other.componentType) return false

    return true
  }

  override fun hashCode(): Int {
    return componentType
  }
}
