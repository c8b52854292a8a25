/*
 * Groups mutable render settings for one component type under a fixed message code, and every
 * setting starts at 0 until it is assigned. equals and hashCode ignore the settings and compare
 * only componentType, so two configs of type 2 with different widths are still equal.
 */
package app.entity

import app.codes.MessageCode

class PipelineRenderConfigEntity(
    val componentType: Int,
) {
  var renderWidth: Int = 0
  var renderHeight: Int = 0
  var bufferCount: Int = 0
  var colorFormat: Int = 0
  var depthFormat: Int = 0
  var sampleCount: Int = 0
  var msaaLevel: Int = 0
  var flags: Int = 0
  var priority: Int = 0
  var mode: Int = 0
  var quality: Int = 0
  val type = MessageCode.BasicPipelineRenderConfig

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PipelineRenderConfigEntity) return false

    if (componentType != other.componentType) return false

    return true
  }

  override fun hashCode(): Int {
    return componentType
  }

  override fun toString(): String {
    return "BestelUnityBasicPipelineRenderConfigEntity(mComponentType=$componentType)"
  }
}
