/*
 * Holds a path and a file name for the resource-path message of one component type, and both start
 * empty. Equality and the hash compare only componentType.
 */
package app.entity

import app.codes.MessageCode

class ResourcePathEntity(
    val componentType: Int,
) {
  val type = MessageCode.BasicResourcePath
  var path: String = ""
  var fileName: String = ""

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ResourcePathEntity) return false

    if (componentType != other.componentType) return false

    return true
  }

  override fun hashCode(): Int {
    return componentType
  }

  override fun toString(): String {
    return "BestelUnityBasicResourcePathEntity(mComponentType=$componentType)"
  }
}
