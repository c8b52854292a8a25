package com.dormelia.salad

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.feature.FeatureRegistry
import app.feature.editor.EditorFeature
import com.dormelia.salad.sceneryShot.SceneLibraryFragment
import com.dormelia.salad.sceneryShot.ScenePageFragment
import com.dormelia.salad.sceneryShot.SceneryShotActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.dormelia.salad.sceneryShot.R as ShotR
import server.StubServer

/** The scenery shot screen, opened by the editor's Replace for a result with the feature's intent. */
@RunWith(RobolectricTestRunner::class)
class SceneryShotTest : SaladTestSupport() {

    private fun View.tree(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).tree() } else emptyList()

    /**
     * The photo tab is the editor feature's media picker (the album's EditorBridge); until that is
     * built, the registry's fallback gives no fragment, so the tab gets an empty one here.
     */
    private fun pickerFallback() {
        if (runCatching { Class.forName("app.editor.bridge.EditorBridge") }.isSuccess) return
        val lazy = FeatureRegistry.editorFeature
        val field = lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
        field.set(lazy, java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EditorFeature::class.java)) { _, m, _ ->
            if (m.name == "createEditorFragment") androidx.fragment.app.Fragment() else null
        })
    }

    /** Opens the screen as the editor does: the feature's intent for paragraph 2 of a project. */
    private fun open(contentUri: String? = null, groupId: String = "sg_sea"): SceneryShotActivity {
        pickerFallback()
        val editor = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val intent = FeatureRegistry.sceneryShotFeature.value.getLaunchIntent(
            editor, contentUri, "p1", "tpl_travel_01", 2, groupId, groupId, false)
        editor.startActivityForResult(intent, 7)
        val started = shadowOf(editor).nextStartedActivity
        return Robolectric.buildActivity(SceneryShotActivity::class.java, started).setup().get()
    }

    private fun shots(activity: Activity): RecyclerView? = activity.window.decorView.tree()
        .filterIsInstance<RecyclerView>().firstOrNull { it.id == ShotR.id.scenesRecycler && it.isShown && (it.adapter?.itemCount ?: 0) > 0 }

    @Test
    fun openingForAReplaceShowsTheScenesOfTheParagraphsGroup() {
        val activity = open()
        assertEquals(1, activity.findViewById<ViewPager2>(ShotR.id.viewPagerContainer)!!.currentItem)
        waitFor("shots") { shots(activity) != null }
        assertTrue(requested("/app/v1/scene/list"))
        println(StubServer.requests())
    }
}
