/*
 * Declares the music feature. It exposes a scheme string and builds an Intent that opens one
 * MusicPage for a given project and template.
 */
package app.feature.music

import android.content.Context
import android.content.Intent
import com.dormelia.salad.feature_annotation_processor.SaladFeature
import com.dormelia.salad.feature_plugin.ISaladFeature

@SaladFeature(impl = "com.dormelia.salad.music.feature.MusicFeatureImpl", name = "music")
interface MusicFeature: ISaladFeature {
    val musicScheme: String

    fun getMusicPageIntent(context: Context, page: MusicPage, projectId: String, templateId: String):Intent
}
