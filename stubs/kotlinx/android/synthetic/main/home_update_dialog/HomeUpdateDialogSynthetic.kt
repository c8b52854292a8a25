// Stands in for the Kotlin Android Extensions synthetic properties of layout home_update_dialog.
package kotlinx.android.synthetic.main.home_update_dialog

import android.app.Activity
import com.dormelia.salad.R
import com.google.android.material.imageview.ShapeableImageView

/**
 * A missing id throws; the plugin returned null.
 */
val Activity.ivUpdate: ShapeableImageView get() = findViewById<ShapeableImageView>(R.id.ivUpdate)!!
