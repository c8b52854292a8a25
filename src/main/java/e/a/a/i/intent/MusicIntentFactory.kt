/*
 * Builds the Intent that opens a music screen for a given page. It first records the project and
 * template ids in the shared EventKeys properties, then picks the target activity.
 */
package e.a.a.i.intent

import android.content.Context
import android.content.Intent

import app.feature.music.MusicFeature
import app.feature.music.MusicPage
import app.analytics.params.EventKeys

import com.dormelia.salad.music.DirectExtractActivity
import com.dormelia.salad.music.MusicLibraryActivity

class MusicIntentFactory : MusicFeature {

    override fun getMusicPageIntent(
        context: Context,
        page: MusicPage,
        projectId: String,
        templateId: String
    ): Intent {
        // Each call overwrites these shared values, so the ids from the most recent call are the
        // ones kept.
        EventKeys.subElementId = projectId
        EventKeys.contentId = templateId
        // EXTRACT_DIRECT opens its own activity with no extras. Every other page opens the library
        // activity, which gets the page enum name in "extra_page".
        return if (page == MusicPage.EXTRACT_DIRECT) {
            Intent(context, DirectExtractActivity::class.java)
        } else {
            Intent(context, MusicLibraryActivity::class.java).apply {
                putExtra("extra_page", page.name)
            }
        }
    }

    override val musicScheme: String = "extra_result"
}
