/*
 * Carries only the fixed message code for a paused preview.
 */
package app.entity

import app.codes.MessageCode

class PreviewPausedEvent(
    componentType: Int,
) {
  val type = MessageCode.PreviewPreviewPauseed
}
