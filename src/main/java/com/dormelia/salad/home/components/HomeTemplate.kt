/*
 * Connects the template ViewPager and a tab indicator to the classify list in TemplateViewModel,
 * giving one TemplateListFragment page and one tab title per entry. While the list has no value
 * there is a single default page and tab. A tab tap reports the click and moves the pager. The
 * TabPagerChangeListener added in onCreate forwards pager events to the indicator and reports
 * every selection. Each title view stamps the time it was selected and, when deselected, reports
 * the tab if it stayed selected at least 1.5 seconds.
 */
package com.dormelia.salad.home.components

import android.content.Context
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import advance.statistic.AdvanceStatistic
import app.common.AppContextHolder
import com.dormelia.salad.core.statistic.AdvanceStatisticModel
import com.dormelia.salad.core.utils.DensityUtils
import com.dormelia.salad.home.R
import com.dormelia.salad.home.TemplateListFragment
import com.dormelia.salad.home.TemplateViewModel
import com.hsicen.magicindicator.indicators.DrawableIndicator
import com.hsicen.magicindicator.titles.ColorTransitionPagerTitleView
import com.hsicen.magicindicator.CommonNavigator
import com.hsicen.magicindicator.MagicIndicator
import com.hsicen.magicindicator.abs.CommonNavigatorAdapter
import com.hsicen.magicindicator.abs.IPagerIndicator
import com.hsicen.magicindicator.abs.IPagerTitleView

internal class HomeTemplate(private val context: FragmentActivity) {

    val viewModel = TemplateViewModel.instance
    /**
     * Assigned in onCreate before the navigator builds the title views whose click listeners use
     * it.
     */
    lateinit var vpTemplate: ViewPager

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the shown page; the others stay started.
     */
    val templateAdapter: FragmentStatePagerAdapter by lazy {
        object : FragmentStatePagerAdapter(
            context.supportFragmentManager,
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getCount(): Int {
                // Falls back to 1 while the list has no value, matching the single default page
                // from getItem.
                return viewModel.classifyList.value?.size ?: 1
            }

            override fun getItem(position: Int): Fragment {
                // With no list value the page uses defaultId. Each fragment gets its classify id
                // and its position as arguments.
                val id = viewModel.classifyList.value?.get(position)?.id
                    ?: viewModel.defaultId
                return TemplateListFragment().apply {
                    arguments = Bundle().apply {
                        putString("template_type", id)
                        putInt("template_index", position)
                    }
                }
            }
        }
    }

    /**
     * Reports a tab with its entry value as content id. Taps and pager selections both call this.
     * Nothing is sent while the list has no value.
     */
    fun reportTabClick(position: Int) {
        viewModel.classifyList.value?.get(position)?.value?.let {
            AdvanceStatistic.instance.reportElementMap(
                mapOf(
                    Pair("element_id","home_page_tab" as String),
                    Pair("page", "home_page" as String),
                    Pair("content_id",it),
                    Pair("action",  "click" as String)
                )
            )
        }
    }

    val tabAdapter: CommonNavigatorAdapter by lazy {
        object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // Uses the same fallback of 1 as the pager, so the tab count and page count match.
                return viewModel.classifyList.value?.size ?: 1
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return DrawableIndicator(context).apply {
                    updateDrawable(R.drawable.shape_home_tab)
                    updatePadding(
                        DensityUtils.dp(16),
                        DensityUtils.dp(8),
                        DensityUtils.dp(16),
                        DensityUtils.dp(8)
                    )
                }
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                // entity is null while the list has no value, giving the default tab an empty
                // title.
                val entity = viewModel.classifyList.value?.get(index)
                return ColorTransitionPagerTitleView(context).apply {
                    setTextAppearance(R.style.textBoldItalic)
                    normalColor = ContextCompat.getColor(AppContextHolder.appContext,R.color.white_30)
                    selectedColor = ContextCompat.getColor(AppContextHolder.appContext,R.color.white)
                    text = entity?.value ?: ""
                    // A tap reports the click, moves the pager, then sends home_page_tag_click
                    // with the index and tab value.
                    setOnClickListener {
                        reportTabClick(index)
                        vpTemplate.currentItem = index
                        AdvanceStatisticModel.get().report(
                            "home_page_tag_click", index.toString(),"g_tag_id" ,entity?.value ?: ""
                        )
                    }
                    // The first lambda widens the title to 21dp side padding and stamps the time
                    // into tag. The second narrows it to 12dp and reads that stamp.
                    onSelectChange({ _, _ ->
                        setPadding(
                            DensityUtils.dp(21),
                            0,
                            DensityUtils.dp(21),
                            0,
                        )
                        // Remember when the tab got selected
                        tag = System.currentTimeMillis()
                    }, { _, _ ->
                        setPadding(
                            DensityUtils.dp(12),
                            0,
                            DensityUtils.dp(12),
                            0,
                        )
                        // Report the tab only if it stayed selected for at least 1.5 seconds
                        (tag as? Long)?.let {
                            // Example: stamped at 10000 ms and deselected at 11600 gives 1600, so
                            // the tab is reported; deselected at 11000 gives 1000 and nothing is
                            // sent.
                            if (System.currentTimeMillis() - it >= 1500) {
                                AdvanceStatisticModel.get().report(
                                    "home_page_tag", index.toString(),"g_tag_id" ,entity?.value ?: ""
                                )
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Binds the pager to the template pages and the tab strip to the classify tabs.
     */
    fun onCreate(pager: ViewPager, indicator: MagicIndicator) {
        // vpTemplate has to be set before the navigator is attached, since title clicks use it.
        vpTemplate = pager
        pager.adapter = templateAdapter
        indicator.navigator = CommonNavigator(context).apply { adapter = tabAdapter }
        // One indicator fills all three listener roles, so it receives scroll, state and selection
        // events.
        pager.addOnPageChangeListener(TabPagerChangeListener(indicator, this, indicator, indicator))
    }
}
