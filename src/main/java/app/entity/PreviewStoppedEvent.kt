/*
 * Carries only the fixed message code for a stopped preview.
 */
package app.entity

import app.codes.MessageCode

class PreviewStoppedEvent(
    componentType: Int,
) {
  val type = MessageCode.PreviewPreviewStoped
}
