// Stands in for the Kotlin Android Extensions synthetic properties of layout editor_layout_music_track_history
// (the plugin does not exist for Kotlin 2): each property looks its view up by id.
package kotlinx.android.synthetic.main.editor_layout_music_track_history.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dormelia.salad.editor.R

/**
 * A missing id throws here; the plugin returned null.
 */
val View.rvMusic: RecyclerView get() = findViewById<RecyclerView>(R.id.rvMusic)!!
