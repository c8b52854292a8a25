/*
 * Carries an error text and a version for one component type under a fixed message code. Equality
 * and the hash consider only componentType, so two errors with different texts but the same type
 * are equal.
 */
package app.entity

import app.codes.MessageCode

class ErrorMessageEntity(
    val componentType: Int,
) {
  var version = 0
  val type: MessageCode = MessageCode.BasicErrorMessage
  var errorMessage: String = ""

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ErrorMessageEntity) return false

    if (componentType != other.componentType) return false

    return true
  }

  override fun hashCode(): Int {
    return componentType
  }

  override fun toString(): String {
    return "BestelUnityBasicErrorMessageEntity(mComponentType=$componentType)"
  }

}
