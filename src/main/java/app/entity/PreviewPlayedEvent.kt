/*
 * Carries only the fixed message code for a played preview.
 */
package app.entity

import app.codes.MessageCode

class PreviewPlayedEvent(
    componentType: Int,
) {
  val type = MessageCode.PreviewPreviewPlayed
}
