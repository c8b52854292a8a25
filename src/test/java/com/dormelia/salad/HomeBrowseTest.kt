/*
 * Opens HomeActivity after starting the SDKs and waits until the template tabs are drawn. It then
 * checks the tabs, each tab's grid of cells, the banner pager and the activity row against the
 * server's data. tree flattens a view and all its descendants, and all filters that list by type,
 * so checks need only the containers' ids. Taps on cells, banners and cards are expected to start
 * HomeDetailActivity with the matching templateId.
 */
package com.dormelia.salad

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.dormelia.salad.home.HomeActivity
import com.dormelia.salad.home.TemplateListFragment
import com.dormelia.salad.home.detail.HomeDetailActivity
import com.dormelia.salad.home.widget.ActItemView
import com.dormelia.salad.home.widget.ActView
import com.dormelia.salad.home.widget.TemplateImageView
import com.dormelia.salad.home.widget.TemplateVideoView
import com.hsicen.magicindicator.titles.ColorTransitionPagerTitleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import com.dormelia.salad.home.R as HomeR

/** Browsing home: template tabs and grids, the banner and the activity row, all from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class HomeBrowseTest : SaladTestSupport() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens HomeActivity as FlashActivity does and waits until the server's content is drawn. */
    private fun openHome(): HomeActivity {
        // FlashActivity.launchFlow starts the SDKs (with them the config fetch) before it opens home
        (app as SaladApp).initSdks()
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java))
            .setup().get()
        // Both conditions are needed: the tab titles exist and the tab strip has been made
        // visible.
        waitFor("home content") { tabs(home).isNotEmpty() && home.findViewById<View>(HomeR.id.typeTab)!!.visibility == View.VISIBLE }
        // Extra time for the pages and banner to bind.
        idle(500)
        return home
    }

    /**
     * Depth first with the parent before its children; a view that is not a ViewGroup yields a
     * list of itself.
     */
    private fun View.tree(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).tree() } else emptyList()

    /**
     * reified lets filterIsInstance check T at run time.
     */
    private inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()

    private fun tabs(home: HomeActivity) = home.findViewById<View>(HomeR.id.typeTab)!!.all<ColorTransitionPagerTitleView>()

    /** The screen the app started last (routes start from the application context). */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun tabsAreTheServersClassifiesAndATabsGridListsItsTemplates() {
        val home = openHome()
        val tabs = tabs(home)
        // classifies with templates, the recommended one (empty id) first; 美食 has none
        assertEquals(listOf("推荐", "旅行", "家庭", "朋友"), tabs.map { it.text.toString() })
        // the first tab's grid: templates with a cover video get video cells
        assertEquals(listOf("海边旅行", "家庭相册"), cells<TemplateVideoView>(home, 0))
        // Index 3 is the fourth tab, 朋友.
        tabs[3].performClick()
        idle(500)
        assertEquals(3, home.findViewById<ViewPager>(HomeR.id.vpTemplateList)!!.currentItem)
        // a template with only a cover picture gets an image cell
        assertEquals(listOf("好友聚会"), cells<TemplateImageView>(home, 3))
    }

    /** Titles of the cells of type [T] in the grid of the tab at [index]. */
    private inline fun <reified T : View> cells(home: HomeActivity, index: Int): List<String> {
        // Each tab's page is a TemplateListFragment whose template_index argument is its position.
        // single fails unless exactly one page with that index exists.
        val page = home.supportFragmentManager.fragments.filterIsInstance<TemplateListFragment>()
            .single { it.arguments?.getInt("template_index") == index }
        val grid = page.requireView().findViewById<RecyclerView>(HomeR.id.rvTemplates)!!
        // The grid is measured and laid out by hand at 1080x4000, so the RecyclerView binds enough
        // rows for every cell to exist as a child view.
        grid.measure(0, 0)
        grid.layout(0, 0, 1080, 4000)
        return grid.all<T>().map { it.findViewById<TextView>(HomeR.id.tvTemplateTitle)!!.text.toString() }
    }

    @Test
    fun bannerShowsTheServersBannersAndATapOpensItsTarget() {
        val home = openHome()
        val pager = home.findViewById<View>(HomeR.id.homeBanner)!!.all<ViewPager2>().single()
        // the expired banner is left out; the others by priority
        assertEquals(2, pager.adapter!!.itemCount)
        // ViewPager2 holds its pages in a RecyclerView as its first child, where view holders are
        // found by adapter position.
        val pages = pager.getChildAt(0) as RecyclerView
        // Passing false jumps without smooth scrolling, so the page is in place after a short
        // idle.
        pager.setCurrentItem(0, false)
        idle(50)
        pages.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        started().let {
            assertEquals(HomeDetailActivity::class.java.name, it.component!!.className)
            assertEquals("tpl_travel_01", it.getStringExtra("templateId"))
        }
        // 1600 ms of scheduler time pass before the show report is looked for.
        idle(1600)
        // both trackers get the event with its parameters: the statistics SDK and GrowingIO
        waitFor("banner show report") {
            ShadowLog.getLogsForTag("BDStatistics").any { "element_id=home_page_banner_show" in it.msg && "content_id=0" in it.msg }
        }
        assertTrue(ShadowLog.getLogsForTag("GrowingIO").any {
            "View_Show" in it.msg && "\"element_id\":\"home_page_banner_show\"" in it.msg && "\"content_id\":\"0\"" in it.msg
        })
        // the page view may be the recycled first one: its click listener drops taps within 500 ms, by the wall clock
        Thread.sleep(510)
        pager.setCurrentItem(1, false)
        // The holder for position 1 may only exist after a layout pass, so it is polled.
        waitFor("second banner page") { pages.findViewHolderForAdapterPosition(1) != null }
        pages.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("tpl_family_01", started().getStringExtra("templateId"))
    }

    @Test
    fun activityRowShowsTheThreeAreasFromTheServer() {
        val home = openHome()
        val row = home.findViewById<ActView>(HomeR.id.homeActivity)!!
        assertEquals(View.VISIBLE, row.visibility)
        // one area title and one card per area, the areas by their activity priority
        assertEquals(listOf("热门活动", "好友", "会员"), row.all<TextView>().map { it.text.toString() })
        val cards = row.all<ActItemView>()
        assertEquals(3, cards.size)
        // The middle card opens the friends template.
        cards[1].performClick()
        started().let {
            assertEquals(HomeDetailActivity::class.java.name, it.component!!.className)
            assertEquals("tpl_friends_01", it.getStringExtra("templateId"))
        }
    }
}
