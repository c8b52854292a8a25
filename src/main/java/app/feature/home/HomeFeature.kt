/*
 * Declares the home feature, whose only operation opens home from the given Activity.
 */
package app.feature.home

import android.app.Activity
import com.dormelia.salad.feature_annotation_processor.SaladFeature

@SaladFeature(impl = "com.dormelia.salad.home.HomeFeature", name = "home")
interface HomeFeature  {
    fun openHome(activity: Activity)
}
