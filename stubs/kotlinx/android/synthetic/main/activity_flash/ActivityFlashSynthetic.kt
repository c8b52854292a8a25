// Stands in for the Kotlin Android Extensions synthetic properties of layout activity_flash
// (the plugin does not exist for Kotlin 2): each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_flash

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormelia.salad.R
import com.dormelia.salad.core.widgets.video.SaladBaseVideoView

/**
 * Every access searches anew and a missing view throws here; the plugin cached views and returned
 * null.
 */
val Activity.playerGuide: SaladBaseVideoView get() = findViewById<SaladBaseVideoView>(R.id.playerGuide)!!
val Activity.btnNext: TextView get() = findViewById<TextView>(R.id.btnNext)!!
val Activity.clGuide: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.clGuide)!!
val Activity.tvGuide1: TextView get() = findViewById<TextView>(R.id.tvGuide1)!!
val Activity.tvGuide2: TextView get() = findViewById<TextView>(R.id.tvGuide2)!!
val Activity.circleOne: View get() = findViewById<View>(R.id.circleOne)!!
val Activity.circleTwo: View get() = findViewById<View>(R.id.circleTwo)!!
