/*
 * Implements four TrackChangeListener callbacks as no-ops, so subclasses override only the events
 * they handle.
 */
package app.editor.view

import com.dormelia.salad.editor.edit.widget.VideoTrackView

abstract class VideoTrackAdapter : VideoTrackView.TrackChangeListener {
    override fun onScrollProgress(frame: Float) {}
    override fun onScrollStarted() {}
    override fun onScrollStopped() {}
    override fun onSceneLongClick(trackIndex: Int, sceneIndex: Int) {}
}
