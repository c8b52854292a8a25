// Stands in for the Kotlin Android Extensions synthetic properties of layout activity_output
// (the plugin does not exist for Kotlin 2): each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_output

import android.app.Activity
import com.dormelia.salad.output.R
import com.kk.taurus.playerbase.widget.BaseVideoView

/**
 * A missing view throws here; the plugin returned null.
 */
val Activity.playerOutput: BaseVideoView get() = findViewById<BaseVideoView>(R.id.playerOutput)!!
