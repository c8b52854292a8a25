/*
 * Holds a version number for the module-info message of one component type. Equality and hashing
 * use only componentType, so instances with different versions compare equal.
 */
package app.entity

import app.codes.MessageCode

class ModuleInfoEntity(
    val componentType: Int,
) {
  var version = 0
  val type = MessageCode.BasicBestelUnityModuleInfo

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ModuleInfoEntity) return false

    if (componentType != other.componentType) return false

    return true
  }

  override fun hashCode(): Int {
    return componentType
  }

  override fun toString(): String {
    return "BestelUnityBasicBestelUnityModuleInfoEntity(mComponentType=$componentType)"
  }

}
