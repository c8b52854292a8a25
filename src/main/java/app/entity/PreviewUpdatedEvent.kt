/*
 * Carries only the fixed message code for an updated preview.
 */
package app.entity

import app.codes.MessageCode

class PreviewUpdatedEvent(
    componentType: Int,
) {
  val type = MessageCode.PreviewPreviewUpdated
}
