/*
 * Signals a music update in the preview for one component type. Unlike the other preview events,
 * it keeps componentType as a property and compares and hashes by it alone.
 */
package app.entity

import app.codes.MessageCode

class PreviewUpdateMusicEvent(
    val componentType: Int,
) {
  val type = MessageCode.PreviewUpdateMusiced

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PreviewUpdateMusicEvent) return false

    if (componentType != other.componentType) return false

    return true
  }

  override fun hashCode(): Int {
    return componentType
  }

  override fun toString(): String {
    return "BestelUnityPreviewUpdateMusicedEntity(mComponentType=$componentType)"
  }
}
