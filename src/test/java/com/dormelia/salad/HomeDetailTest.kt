/*
 * These Robolectric tests take the template detail screen from its intent, through the make
 * button, to a project that the stub server has stored. openDetail starts HomeDetailActivity with
 * a templateId extra and polls until the view model has selected that template. make clicks the
 * make button and idles. createdProject waits for the project id LiveData, checks it against
 * CommSP.lastProjectId and returns the project stored under that id. Each test sets up the state
 * it needs first: storage permissions granted on the application shadow, the static
 * PreDownloadHolder.finished flag, or free space registered with ShadowStatFs.
 */
package com.dormelia.salad

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.StorageDirs
import app.download.PreDownloadHolder
import app.download.UrlItem
import com.dormelia.salad.core.data.CommSP
import com.dormelia.salad.home.HomeActivity
import com.dormelia.salad.home.TemplateListFragment
import com.dormelia.salad.home.detail.HomeDetailActivity
import com.dormelia.salad.home.dialog.DCIMPermissionDialog
import com.dormelia.salad.home.dialog.DestinationDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import ui.common.ViewState
import server.StubServer
import java.io.File

/** Template detail (opened from the home grid) and making a project from it. */
@RunWith(RobolectricTestRunner::class)
class HomeDetailTest : SaladTestSupport() {

    /**
     * Read and write storage together; grantStorage spreads this array into grantPermissions.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Granting on the application shadow before openDetail means the make click already holds
     * storage and makes no request. storageRefusedForGoodShowsThePermissionDialog leaves this out
     * so that a request is made.
     */
    private fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storage)

    private fun openDetail(templateId: String): HomeDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeDetailActivity::class.java)
            .putExtra("templateId", templateId)
        val activity = Robolectric.buildActivity(HomeDetailActivity::class.java, intent).setup().get()
        // setup() does not wait for the template load, so this polls until the selected template's
        // id equals the one passed in the extra.
        waitFor("template $templateId") { activity.homeViewModel.selectedTemplate?.id == templateId }
        return activity
    }

    private fun make(activity: HomeDetailActivity) {
        // The id comes from the home module's R class, and the !! fails the test if the detail
        // layout has no such view.
        activity.findViewById<View>(com.dormelia.salad.home.R.id.btnDetailMake)!!.performClick()
        idle()
    }

    private fun createdProject(activity: HomeDetailActivity): com.google.gson.JsonObject {
        // Waiting first means the !! on the next line cannot see a null value.
        waitFor("project id") { activity.homeViewModel.projectIdLiveData.value != null }
        val projectId = activity.homeViewModel.projectIdLiveData.value!!
        // the observer that opens the editor stored it just before the editor call
        assertEquals(projectId, CommSP.lastProjectId)
        // The project is looked up on the stub server by the id, and the !! fails the test when
        // nothing is stored under it.
        return StubServer.project(projectId)!!
    }

    @Test
    fun tappingATemplateInTheGridOpensItsDetail() {
        val home = Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().get()
        // The grid is looked up again on every poll, because the view found on one poll may not be
        // the one shown later.
        var grid: RecyclerView? = null
        waitFor("template grid") {
            grid = findGrid(home.window.decorView)
            // The grid is ready only once its adapter is no longer the skeleton placeholder and
            // row 0 has a bound view holder; a click before that would land on a placeholder.
            grid?.adapter !is TemplateListFragment.SkeletonAdapter && grid?.findViewHolderForAdapterPosition(0) != null
        }
        grid!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // nextStartedActivity takes the intent that the row click started, and the same intent
        // builds the detail activity below, so its extras arrive exactly as the grid set them.
        val started = shadowOf(home).nextStartedActivity
        assertEquals(HomeDetailActivity::class.java.name, started.component!!.className)
        // In the stub data the first grid row is tpl_travel_01.
        assertEquals("tpl_travel_01", started.getStringExtra("templateId"))

        val detail = Robolectric.buildActivity(HomeDetailActivity::class.java, started).setup().get()
        waitFor("template") { detail.homeViewModel.selectedTemplate != null }
        // requested checks the stub server's log, which proves that the detail screen fetched this
        // template itself.
        assertTrue(requested("/app/v1/template/tpl_travel_01"))
        assertEquals("海边旅行", detail.findViewById<TextView>(com.dormelia.salad.home.R.id.tvDetailTitle)!!.text.toString())
    }

    private fun findGrid(view: View): RecyclerView? {
        // isShown skips a grid with the same id that sits in a hidden page; the first visible
        // match in depth-first order wins.
        if (view is RecyclerView && view.id == com.dormelia.salad.home.R.id.rvTemplates && view.isShown) return view
        if (view is android.view.ViewGroup) {
            // The search returns as soon as a child's subtree gives a match; otherwise it falls
            // through to null.
            for (i in 0 until view.childCount) findGrid(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    @Test
    fun makeWithStorageGrantedCreatesTheProjectAndOpensTheEditor() {
        grantStorage()
        val activity = openDetail("tpl_friends_01")
        make(activity)
        val project = createdProject(activity)
        assertEquals("tpl_friends_01", project.get("templateId").asString)
        // This template asks for no city, so the project goes out with an empty saladCity.
        assertEquals("", project.get("saladCity").asString)
        // The scene group that the view model picked for the template must be sg_city.
        assertEquals("sg_city", activity.homeViewModel.selectedSceneGroup!!.id)
    }

    @Test
    fun severalCitiesAskForTheCityAndPreDownloadTheMaterials() {
        grantStorage()
        // The flag is static and can stay true after an earlier test in the same JVM; without this
        // reset the materials wait below would pass at once.
        PreDownloadHolder.finished = false
        // a device with free space in the app's cache
        ShadowStatFs.registerStats(StorageDirs.cacheDir(), 100_000, 50_000, 50_000)
        val activity = openDetail("tpl_travel_01")
        make(activity)
        // With several cities on offer, no project is created until a city is confirmed.
        assertFalse(requested("/app/v2/project"))
        // The destination dialog is found under this literal tag, and the cast fails the test if
        // the fragment under it is missing or of another type.
        val dialog = activity.supportFragmentManager.findFragmentByTag("javaClass") as DestinationDialog
        // Idling lets the dialog create its view and bind its list before requireView is called.
        idle()
        val list = dialog.requireView().findViewById<RecyclerView>(com.dormelia.salad.home.R.id.rvLocation)!!
        // Looking the position up in cityNames keeps the test independent of the order in which
        // the cities are listed.
        val position = dialog.cityNames.indexOf("山川")
        list.findViewHolderForAdapterPosition(position)!!.itemView
            .findViewById<View>(com.dormelia.salad.home.R.id.tvLocation)!!.performClick()
        // Confirming the picked city in the dialog is what sends the project request.
        dialog.requireView().findViewById<View>(com.dormelia.salad.home.R.id.btnLocation)!!.performClick()
        idle()
        val project = createdProject(activity)
        assertEquals("tpl_travel_01", project.get("templateId").asString)
        assertEquals("山川", project.get("saladCity").asString)
        assertEquals("风景", project.get("saladName").asString)
        // the template's materials came down from the CDN into the plan cache
        waitFor("materials") { PreDownloadHolder.finished }
        for (name in listOf("caption_1", "effect_1", "effect_2", "subtitle_1")) {
            // UrlItem.getPlanPath maps each CDN material URL to its directory in the plan cache.
            val dir = File(UrlItem.getPlanPath("$host/cdn/material/$name.bundle"))
            val served = File("stubs/server/cdn/material/$name.bundle").readBytes()
            // Any file in that directory whose bytes equal the stub's file counts as downloaded. A
            // missing directory gives null from listFiles, which fails the == true check.
            assertTrue(name, dir.listFiles()?.any { it.readBytes().contentEquals(served) } == true)
        }
    }

    @Test
    fun storageRefusedForGoodShowsThePermissionDialog() {
        val activity = openDetail("tpl_friends_01")
        make(activity)
        // No storage was granted, so the make click must have asked for it; this picks up that
        // request.
        val request = shadowOf(activity).lastRequestedPermission
        assertNotNull(request)
        // refused without asking again: the system will not show the rationale
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // Idling lets the denial handler run and show its dialog.
        idle()
        // The dialog is found by its class name, the tag it is shown under.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(DCIMPermissionDialog::class.java.name))
        assertFalse(requested("/app/v2/project"))
    }

    @Test
    fun lockedTemplateCreatesNoProject() {
        grantStorage()
        val activity = openDetail("tpl_family_01")
        make(activity)
        // A locked template must not start a request, but that can only be checked after some
        // waiting time; idle(500) gives a wrongly started call time to reach the server.
        idle(500)
        assertFalse(requested("/app/v2/project"))
        assertNull(activity.homeViewModel.projectIdLiveData.value)
    }

    @Test
    fun aTemplateTheServerDoesNotHaveOrALinkWithoutIdStopsLoadingAndShowsTheError() {
        val unknown = Intent(RuntimeEnvironment.getApplication(), HomeDetailActivity::class.java)
            .putExtra("templateId", "tpl_unknown")
        // Routing a detail link with no id starts an activity from the application, and the next
        // line takes that intent.
        e.a.a.a.navigation.UriRouter.route("salad://templateDetailPage/")
        val withoutId = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The unknown id and the link without an id both go through the same checks.
        for (intent in listOf(unknown, withoutId)) {
            val activity = Robolectric.buildActivity(HomeDetailActivity::class.java, intent).setup().get()
            // The loading view is taken before the wait, so the check below sees the same view
            // after the error.
            val loading = activity.findViewById<View>(com.dormelia.salad.home.R.id.detailLoading)!!
            waitFor("load error") { activity.homeViewModel.uiState.value is ViewState.LoadError }
            idle()
            // Once the error state is reached, the loading view must be GONE and not merely
            // INVISIBLE.
            assertEquals(View.GONE, loading.visibility)
        }
        assertTrue(requested("/app/v1/template/tpl_unknown"))
        // Only the latest toast is checked; both failures must end with the generic error notice.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.dormelia.salad.core.R.string.user_comm_error_notice), ShadowToast.getTextOfLatestToast())
    }
}
