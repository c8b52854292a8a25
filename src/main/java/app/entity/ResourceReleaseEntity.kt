/*
 * Names a resource to release for one component type, and resourceName starts empty. Equality and
 * hashing use only componentType and ignore the name.
 */
package app.entity

import app.codes.MessageCode

class ResourceReleaseEntity(
    val componentType: Int,
) {
  val type = MessageCode.BasicResourceRelease
  var resourceName: String = ""

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ResourceReleaseEntity) return false

    if (componentType != other.componentType) return false

    return true
  }

  override fun hashCode(): Int {
    return componentType
  }

  override fun toString(): String {
    return "BestelUnityBasicResourceReleaseEntity(mComponentType=$componentType)"
  }
}
