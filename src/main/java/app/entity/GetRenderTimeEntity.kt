/*
 * Holds a render time reported for one component type under the preview render-time code. Equality
 * and the hash use only componentType.
 */
package app.entity

import app.codes.MessageCode

class GetRenderTimeEntity(
    val componentType: Int,
) {
  val type: MessageCode = MessageCode.PreviewGetRenderTime

  /**
   * Starts at -1f and keeps that value until a time is assigned.
   */
  var renderTime = -1f

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is GetRenderTimeEntity) return false

    if (componentType != other.componentType) return false

    return true
  }

  override fun hashCode(): Int {
    return componentType
  }

  override fun toString(): String {
    return "BestelUnityPreviewGetRenderTimeEntity(mComponentType=$componentType)"
  }
}
