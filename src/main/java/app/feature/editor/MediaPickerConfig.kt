/*
 * Holds the settings a media picker is built with: single or multiple selection, media mode, check
 * style, an optional request tag and preview Rect, and three optional callbacks for selection,
 * completion and check changes.
 */
package app.feature.editor

import android.graphics.Rect
import com.dormelia.salad.core.modle.MediaStoreMedia

class MediaPickerConfig(
    val multiSelect: Boolean,
    val mode: MediaMode,
    val requestTag: String?,
    val checkStyle: CheckStyle,
    val previewRect: Rect?,
    val onMediaSelected: ((List<MediaStoreMedia>) -> Unit)?,
    val onCompleted: (() -> Boolean)?,
    val onChecked: ((Boolean) -> Unit)?,
) {
    enum class MediaMode {
        PHOTO, VIDEO, ALL
    }

    enum class CheckStyle {
        SHADOW, EDGE
    }
}
