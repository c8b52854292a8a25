/*
 * Tags a clear-pipeline-render message with its component type and carries no other data. equals
 * and hashCode both reduce to componentType, so equal instances always have the same hash.
 */
package app.entity

import app.codes.MessageCode

class ClearPipelineRenderEntity(
    val componentType: Int,
) {
  val type = MessageCode.BasicClearPipelineRender

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ClearPipelineRenderEntity) return false

    if (componentType != other.componentType) return false

    return true
  }

  override fun hashCode(): Int {
    return componentType
  }

  override fun toString(): String {
    return "BestelUnityBasicClearPipelineRenderEntity(mComponentType=$componentType)"
  }
}
