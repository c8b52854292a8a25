/*
 * Carries only the fixed message code for a started preview.
 */
package app.entity

import app.codes.MessageCode

class PreviewStartedEvent(
    componentType: Int,
) {
  val type = MessageCode.PreviewPreviewStarted
}
