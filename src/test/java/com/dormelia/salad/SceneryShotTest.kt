/*
 * Robolectric tests of the scenery shot screen, launched the way the editor launches it: a set-up
 * FragmentActivity builds the feature's launch intent and starts it for a result, and the screen
 * is then built from the intent Robolectric recorded. Helpers walk the live view tree to find the
 * shown shot list, read shot ids from its adapter, and read the shot-page requests that StubServer
 * recorded. Tests check the tabs, group switching, paging, retry, inline play and preview, and the
 * result handed back on confirm.
 */
package com.dormelia.salad

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.feature.FeatureRegistry
import app.scenery.player.SceneryShotHost
import com.dormelia.salad.core.modle.movieplan.Resource
import com.dormelia.salad.sceneryShot.SceneLibraryFragment
import com.dormelia.salad.sceneryShot.ScenePageFragment
import com.dormelia.salad.sceneryShot.SceneryShotActivity
import com.dormelia.salad.sceneryShot.VideoPreviewActivity
import com.dormelia.salad.sceneryShot.view.ScenerySubCategoryView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.StubServer
import com.dormelia.salad.sceneryShot.R as ShotR

/** The scenery shot screen, opened by the editor's Replace for a result with the feature's intent. */
@RunWith(RobolectricTestRunner::class)
class SceneryShotTest : SaladTestSupport() {

    /**
     * Returns this view and every descendant in depth-first pre-order, each parent before its
     * children. For example, a FrameLayout holding one TextView gives [FrameLayout, TextView].
     */
    private fun View.tree(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).tree() } else emptyList()

    /** Opens the screen as the editor does: the feature's intent for paragraph 2 of project [project]. */
    private fun open(groupId: String = "sg_sea", project: String = "p1", contentUri: String? = null): SceneryShotActivity =
        controller(groupId, project, contentUri).get()

    /**
     * Tests that must drive the lifecycle later, such as destroying the screen, use this
     * controller rather than open().
     */
    private fun controller(groupId: String = "sg_sea", project: String = "p1", contentUri: String? = null): ActivityController<SceneryShotActivity> {
        val editor = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Arguments in order: the editor, the photo being replaced (may be null), the project,
        // template "tpl_travel_01", paragraph 2, and the group id passed twice, then false. The
        // first request test checks the template and paragraph it sends.
        val intent = FeatureRegistry.sceneryShotFeature.value.getLaunchIntent(
            editor, contentUri, project, "tpl_travel_01", 2, groupId, groupId, false)
        // Starting for a result with request code 7 makes the editor's shadow record the intent,
        // which the next line reads back.
        editor.startActivityForResult(intent, 7)
        // The screen is built from the exact intent the editor started, so its extras are the ones
        // getLaunchIntent put there.
        val controller = Robolectric.buildActivity(SceneryShotActivity::class.java, shadowOf(editor).nextStartedActivity).setup()
        // Only without a photo does the shot tab open, so only then does this wait until the first
        // shot's row is bound. With a contentUri the photo tab opens and there is no shot list to
        // wait for.
        if (contentUri == null) waitFor("shots") { shots(controller.get())?.findViewHolderForAdapterPosition(0) != null }
        return controller
    }

    /**
     * single() throws unless exactly one SceneLibraryFragment is attached.
     */
    private fun library(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<SceneLibraryFragment>().single()

    /** The shot list of the scene page on screen. */
    private fun shots(activity: FragmentActivity): RecyclerView? = activity.window.decorView.tree()
        .filterIsInstance<RecyclerView>().firstOrNull { it.id == ShotR.id.scenesRecycler && it.isShown && (it.adapter?.itemCount ?: 0) > 0 }

    /**
     * Picks the one scene page whose view is on screen; single() throws if none or several are
     * shown.
     */
    private fun page(activity: FragmentActivity) = library(activity).childFragmentManager.fragments
        .filterIsInstance<ScenePageFragment>().single { it.view?.isShown == true }

    /**
     * Reads resourceId from the adapter's data for each adapter position. mapNotNull drops
     * positions that data does not reach and ids that are null. Throws if no shot list is shown.
     */
    private fun shotIds(activity: FragmentActivity) = shots(activity)!!.let { list ->
        (0 until list.adapter!!.itemCount).mapNotNull { (list.adapter as com.dormelia.salad.sceneryShot.adapter.SceneListAdapter).data.getOrNull(it)?.resourceId }
    }

    /**
     * Returns the viewEdge child of the item at position. Throws if that row has no bound holder
     * yet.
     */
    private fun shot(activity: FragmentActivity, position: Int): View =
        shots(activity)!!.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(ShotR.id.viewEdge)!!

    /** The shot pages the server was asked for: (group, page index). */
    private fun pagesAsked() = StubServer.requests().filter { it.path == "/app/v2/scenery_shots" }
        .map { it.params.get("sceneGroupId").asString to it.params.get("pageIndex").asInt }

    @Test
    fun openingForAReplaceShowsTheShotsOfTheParagraphsGroup() {
        val activity = open()
        // no photo is being replaced, so the shot tab opens
        assertEquals(1, activity.findViewById<ViewPager2>(ShotR.id.viewPagerContainer)!!.currentItem)
        // The scene list and the shot page are both fetched on opening.
        assertTrue(requested("/app/v1/scene/list"))
        // single() also checks that opening asks for exactly one shot page.
        val body = StubServer.requests().single { it.path == "/app/v2/scenery_shots" }.params
        assertEquals("tpl_travel_01", body.get("templateId").asString)
        assertEquals(2, body.get("paragraphIndex").asInt)
        assertEquals("vertical", body.get("frameType").asString)
        assertEquals(30, body.get("pageSize").asInt)
        // The ids come back in server order; the third is the VIP shot used by the VIP test.
        assertEquals(listOf("v_sea_1", "v_sea_2", "v_sea_vip"), shotIds(activity))
    }

    @Test
    fun theSceneStripAndItsSubCategoryPanelChooseTheGroupShown() {
        // A project of its own, so the panel's first-visit opening is not used up by another test.
        val activity = open(project = "p_strip")
        val strip = activity.findViewById<RecyclerView>(ShotR.id.categoryRecycler)!!
        assertEquals(listOf("海边", "城市"), strip.tree().filterIsInstance<TextView>().filter { it.id == ShotR.id.tvName }.map { it.text.toString() })
        // the first visit of this paragraph opens the selected scene's sub categories
        val panel = activity.findViewById<ScenerySubCategoryView>(ShotR.id.subCategoryRecycler)!!
        assertTrue(panel.isShowing)
        // Advances 400 ms before the tap.
        idle(400)
        // Choosing "日落" closes the panel and loads that group's shots.
        panel.tree().filterIsInstance<TextView>().single { it.text == "日落" }.performClick()
        idle(400)
        assertFalse(panel.isShowing)
        waitFor("sunset shots") { shotIds(activity) == listOf("v_sunset_1") }
        // another scene in the strip: its page and its group
        strip.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle(400)
        // Tapping the second scene in the strip asks for page 0 of sg_city.
        waitFor("city shots") { pagesAsked().contains("sg_city" to 0) }
        // The scene pager follows the strip, moving to index 1.
        assertEquals(1, activity.findViewById<ViewPager2>(ShotR.id.scenesViewPager)!!.currentItem)
    }

    @Test
    fun aGroupChosenWhileAnotherGroupsPageIsLoadingIsTheOneLoaded() {
        // A separate project for the same reason as above, so the panel opens.
        val activity = open(project = "p_switch")
        val panel = activity.findViewById<ScenerySubCategoryView>(ShotR.id.subCategoryRecycler)!!
        idle(400)
        fun group(name: String) = panel.tree().filterIsInstance<TextView>().single { it.text == name }
        // the sunset page fails, and its failure is shown only after half a second
        StubServer.unavailable = true
        // The finally block puts the server back even if the wait fails, so later requests
        // succeed.
        try {
            group("日落").performClick()
            waitFor("sunset asked") { pagesAsked().contains("sg_sunset" to 0) }
        } finally {
            StubServer.unavailable = false
        }
        group("海边").performClick()
        // Three pages asked: sg_sea on opening, the failed sg_sunset, then sg_sea again.
        waitFor("sea asked again") { pagesAsked().last() == ("sg_sea" to 0) && pagesAsked().size == 3 }
        waitFor("sea shots") { shotIds(activity) == listOf("v_sea_1", "v_sea_2", "v_sea_vip") }
        // 600 ms is longer than the half-second delay, so a late sunset failure would be showing
        // by now. The assert below shows it was dropped.
        idle(600)
        assertFalse(activity.findViewById<View>(ShotR.id.load_more_load_fail_view)?.isShown == true)
    }

    @Test
    fun aGroupsShotsComeInPagesOf30WithLoadMoreAndPullToRefresh() {
        // Positional groupId: the sg_city group, whose first page is full.
        val activity = open("sg_city")
        // A full first page holds 30 shots.
        assertEquals(30, shotIds(activity).size)
        // Index 30 is one past the last loaded row (29), which brings on load-more. The second
        // page adds one shot, so 30 becomes 31.
        shots(activity)!!.scrollToPosition(30)
        waitFor("second page") { shotIds(activity).size == 31 }
        assertEquals(listOf("sg_city" to 0, "sg_city" to 1), pagesAsked())
        // Pull to refresh asks for page 0 again.
        activity.findViewById<SmartRefreshLayout>(ShotR.id.refreshLayout)!!.autoRefresh()
        waitFor("first page again") { pagesAsked().size == 3 }
        assertEquals("sg_city" to 0, pagesAsked().last())
        // After the refresh the list drops back to 30, so the refreshed page replaces the 31 rows
        // rather than adding to them.
        waitFor("refreshed list") { shotIds(activity).size == 30 }
    }

    @Test
    fun aPageThatFailsShowsRetryAndRetryLoadsIt() {
        val activity = open("sg_city")
        // With the server down, scrolling past row 29 makes the load-more request fail and the
        // fail view show.
        StubServer.unavailable = true
        try {
            shots(activity)!!.scrollToPosition(30)
            waitFor("fail view") { activity.findViewById<View>(ShotR.id.load_more_load_fail_view)?.isShown == true }
        } finally {
            StubServer.unavailable = false
        }
        // Tapping the fail view retries page 1, which now succeeds.
        activity.findViewById<View>(ShotR.id.load_more_load_fail_view)!!.performClick()
        waitFor("second page") { shotIds(activity).size == 31 }
    }

    @Test
    fun aTapPlaysTheShotInlineAndALongPressOpensItsPreview() {
        val controller = controller()
        val activity = controller.get()
        shot(activity, 0).performClick()
        idle()
        val container = shots(activity)!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<FrameLayout>(ShotR.id.previewContainer)!!
        assertTrue(container.isShown)
        // The shared player's view is moved into the tapped row's preview container.
        assertSame(SceneryShotHost.getInstance().player.superContainer, container.getChildAt(0))
        // A long press starts VideoPreviewActivity for the second shot, passing its video and
        // cover URIs.
        shot(activity, 1).performLongClick()
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPreviewActivity::class.java.name, preview.component!!.className)
        assertEquals("$host/cdn/video/clip.mp4", preview.getStringExtra("video_uri"))
        assertEquals("$host/cdn/img/cover_travel.png", preview.getStringExtra("cover_uri"))
        // The preview is built from the intent that was just recorded.
        val previewActivity = Robolectric.buildActivity(VideoPreviewActivity::class.java, preview).setup().get()
        waitFor("cover") { previewActivity.findViewById<android.widget.ImageView>(ShotR.id.ivCover)!!.drawable != null }
        // Tapping the mask closes the preview.
        previewActivity.findViewById<View>(ShotR.id.mask)!!.performClick()
        assertTrue(previewActivity.isFinishing)
        // leaving the screen releases the shared player and takes its view out of the list
        controller.pause().stop().destroy()
        // After destroy, the shared host instance is gone.
        assertNull(SceneryShotHost.instance)
        // The player view is removed from the row it was playing in.
        assertEquals(0, container.childCount)
    }

    @Test
    fun confirmReturnsTheChosenShotAndItsGroupToTheEditor() {
        val activity = open()
        // Row 1 is v_sea_2 in the sg_sea list.
        shot(activity, 1).performClick()
        idle()
        activity.findViewById<View>(ShotR.id.openConfirmBtn)!!.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("v_sea_2", (result.getSerializableExtra("extra_video") as Resource).resourceId)
        assertEquals("sg_sea", result.getStringExtra("extra_group_id"))
        // A shot result carries no picked photo.
        assertNull(result.getSerializableExtra("extra_media"))
    }

    @Test
    fun aVipShotWithoutVipOpensThePurchaseInsteadOfReturning() {
        val activity = open()
        // Row 2 is v_sea_vip.
        shot(activity, 2).performClick()
        idle()
        activity.findViewById<View>(ShotR.id.openConfirmBtn)!!.performClick()
        // Confirm keeps the screen open, and the result stays at its default, RESULT_CANCELED.
        assertFalse(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun aParagraphsSubCategoriesOpenByThemselvesOnlyOnce() {
        // Two openings of the same project and paragraph: the panel opens by itself the first time
        // only. The choice is remembered between activities.
        assertTrue(open(project = "p_once").findViewById<ScenerySubCategoryView>(ShotR.id.subCategoryRecycler)!!.isShowing)
        assertFalse(open(project = "p_once").findViewById<ScenerySubCategoryView>(ShotR.id.subCategoryRecycler)!!.isShowing)
    }

    @Test
    fun confirmOnThePhotoTabReturnsThePickedPhoto() {
        Robolectric.setupContentProvider(media.StubMediaProvider::class.java, "media")
        // Puts one 30×30 PNG in the camera folder for the picker to list.
        val camera = java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera").apply { mkdirs() }
        java.io.File(camera, "IMG_1.png").outputStream().use {
            android.graphics.Bitmap.createBitmap(30, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }
        // With both storage permissions granted, the picker can read the folder.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // a photo is being replaced, so the photo tab (the editor's media picker) opens
        val activity = open(contentUri = "content://media/external/images/media/1")
        // Tab 0 is the photo tab.
        assertEquals(0, activity.findViewById<ViewPager2>(ShotR.id.viewPagerContainer)!!.currentItem)
        var grid: RecyclerView? = null
        // More than one item is needed because position 0 is the header.
        waitFor("photos") {
            grid = activity.window.decorView.tree().filterIsInstance<RecyclerView>()
                .firstOrNull { it.id == com.dormelia.salad.editor.R.id.rvMediaList && it.isShown && (it.adapter?.itemCount ?: 0) > 1 }
            grid != null
        }
        // the picker's first row is its header; a tap on the photo picks it
        val row = grid!!.findViewHolderForAdapterPosition(1)!!.itemView
        // The row's screen position, used to aim the touch at its centre.
        val at = IntArray(2).also { row.getLocationOnScreen(it) }
        val now = android.os.SystemClock.uptimeMillis()
        // A down and then an up at the row's centre, both with the same time stamp, make a tap on
        // the photo.
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, at[0] + row.width / 2f, at[1] + row.height / 2f, 0))
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, at[0] + row.width / 2f, at[1] + row.height / 2f, 0))
        idle()
        activity.findViewById<View>(ShotR.id.openConfirmBtn)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        // The picked photo returns with id 1, the same id as in the URI passed in.
        assertEquals(1L, result.getParcelableExtra<com.dormelia.salad.core.modle.MediaStoreMedia>("extra_media")!!.id)
        assertNull(result.getSerializableExtra("extra_video"))
    }
}
