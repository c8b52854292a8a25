// Stands in for the Kotlin Android Extensions synthetic properties of layout editor_music_track
// (the plugin does not exist for Kotlin 2): each property looks its view up by id.
package kotlinx.android.synthetic.main.editor_music_track.view

import android.view.View
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.edit.widget.MusicView
import com.dormelia.salad.editor.edit.widget.VideoRectView

/**
 * A missing id throws here; the plugin returned null instead.
 */
val View.videoRect: VideoRectView get() = findViewById<VideoRectView>(R.id.videoRect)!!
val View.musicView: MusicView get() = findViewById<MusicView>(R.id.musicView)!!
val View.ivVideoPointer: View get() = findViewById<View>(R.id.ivVideoPointer)!!
