/*
 * Carries only the fixed message code for a seeked preview.
 */
package app.entity

import app.codes.MessageCode

class PreviewSeekedEvent(
    componentType: Int,
) {
  val type = MessageCode.PreviewPreviewSeeked
}
