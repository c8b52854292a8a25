/*
 * Builds the intent that opens the scenery-shot screen, bundling every launch argument into one
 * ReplaceData extra.
 */
package com.dormelia.salad.sceneryShot.feature

import android.app.Activity
import android.content.Intent

import androidx.annotation.Keep

import com.dormelia.salad.sceneryShot.SceneryShotActivity

import app.feature.sceneryshot.SceneryShotFeature
import app.scenery.data.ReplaceData

@Keep
class SceneryShotFeatureImpl : SceneryShotFeature {
    override fun getLaunchIntent(
        activity: Activity,
        contentUri: String?,
        projectId: String,
        templateId: String,
        paragraphIndex: Int,
        sceneGroupId: String,
        cureSceneGroupId: String,
        isHorizontal: Boolean
    ): Intent {
        // Argument order must match ReplaceData's constructor; contentUri stays nullable and is
        // passed through unchanged.
        val replaceData = ReplaceData(
            contentUri, projectId,
            templateId, paragraphIndex, sceneGroupId, cureSceneGroupId, isHorizontal
        )

        return Intent(activity, SceneryShotActivity::class.java).apply {
            // SceneryShotActivity has to read this exact key back; putExtra accepting ReplaceData
            // means it is Parcelable or Serializable.
            putExtra("extra_replace_data", replaceData)
        }
    }

}
