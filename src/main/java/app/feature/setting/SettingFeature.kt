/*
 * Declares the settings feature, whose only operation opens settings from the given Activity.
 */
package app.feature.setting

import android.app.Activity
import com.dormelia.salad.feature_annotation_processor.SaladFeature
import com.dormelia.salad.feature_plugin.ISaladFeature

@SaladFeature(impl = "com.dormelia.salad.setting.SettingFeatureImpl", name = "setting")
interface SettingFeature: ISaladFeature {
    fun openSettings(activity: Activity)
}
