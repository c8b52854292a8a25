/*
 * Declares the scenery shot feature. It builds a launch Intent from a project and template, a
 * paragraph index, two scene group ids, an optional content Uri string and a horizontal flag.
 */
package app.feature.sceneryshot

import android.app.Activity
import android.content.Intent
import com.dormelia.salad.feature_annotation_processor.SaladFeature
import com.dormelia.salad.feature_plugin.ISaladFeature

@SaladFeature(impl = "com.dormelia.salad.sceneryShot.feature.SceneryShotFeatureImpl", name = "sceneryShot")
interface SceneryShotFeature: ISaladFeature {
    fun getLaunchIntent(activity: Activity, contentUri:String?, projectId: String, templateId: String,
                        paragraphIndex:Int, sceneGroupId: String, cureSceneGroupId:String, isHorizontal:Boolean):Intent
}
