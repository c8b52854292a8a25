// Stands in for the Kotlin Android Extensions synthetic properties of layout subscribe_activity
// (the plugin does not exist for Kotlin 2): each property looks its view up by id.
package kotlinx.android.synthetic.main.subscribe_activity

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormelia.salad.account.R
import com.dormelia.salad.core.widgets.video.SaladBaseVideoView
import com.google.android.material.button.MaterialButton

/**
 * Each access searches anew and throws on a missing id; the plugin cached views, returning null.
 */
val Activity.clSubscribe: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.clSubscribe)!!
val Activity.playerSubscribe: SaladBaseVideoView get() = findViewById<SaladBaseVideoView>(R.id.playerSubscribe)!!
val Activity.ivSubBack: AppCompatImageButton get() = findViewById<AppCompatImageButton>(R.id.ivSubBack)!!
val Activity.tvSubPrice: TextView get() = findViewById<TextView>(R.id.tvSubPrice)!!
val Activity.btnSubStart: MaterialButton get() = findViewById<MaterialButton>(R.id.btnSubStart)!!
val Activity.tvSubExplain: TextView get() = findViewById<TextView>(R.id.tvSubExplain)!!
