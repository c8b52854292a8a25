/*
 * Hosts a swipeable pager with one child page per music style, plus a scrollable tab bar kept in
 * step with the pager. When the view is created, the tab bar gets a bounce effect and end padding,
 * and a mediator ties the tabs to the pager. Page changes are written back to the view model's
 * selected style. Each emission of the style list replaces the pager adapter, and loading is
 * started only after the observer is registered, so the first result is not missed.
 */
package com.dormelia.salad.music.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.ViewPager
import com.dormelia.salad.core.arch.CoreFragment
import com.dormelia.salad.core.modle.MusicStyle
import com.dormelia.salad.music.R
import com.dormelia.salad.music.databinding.MusicFragmentMusicLibBinding
import com.dormelia.salad.music.viewmodel.MusicLibraryViewModel
import com.dormelia.salad.music.widget.PagerTabLayoutMediator
import com.common.ui.ext.dp
import com.google.android.material.tabs.TabLayout
import me.everything.android.ui.overscroll.HorizontalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.HorizontalScrollViewOverScrollDecorAdapter

class MusicLibraryFragment : CoreFragment() {

    companion object {
        const val INITIAL_POSITION = 0
    }

    override fun getLayoutId() = -1

    val viewModel by viewModels<MusicLibraryViewModel>()

    /**
     * Assigned only inside the styles observer; the tab strategy reads its styles list to label
     * each tab.
     */
    private lateinit var pageAdapter: PageAdapter

    /**
     * Inflated once with no parent on first access, so onCreateView and onViewCreated share the
     * same view tree.
     */
    val binding: MusicFragmentMusicLibBinding by lazy(LazyThreadSafetyMode.NONE) {
        MusicFragmentMusicLibBinding.inflate(layoutInflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Falls back to the binding root when the base class gives no view.
        return super.onCreateView(inflater, container, savedInstanceState) ?: binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tabs = binding.styleTab
        // 为 tab 栏添加越界回弹效果
        HorizontalOverScrollBounceEffectDecorator(HorizontalScrollViewOverScrollDecorAdapter(tabs))
        // 调整 tab 条的首尾内边距
        val firstChild = tabs.getChildAt(0)
        // Pads the child that holds the tabs by 4dp at start and end, leaving top and bottom
        // unchanged.
        if (firstChild != null) {
            val startMargin = 4.dp
            val endMargin = 4.dp
            firstChild.setPaddingRelative(
                startMargin,
                firstChild.paddingTop,
                endMargin,
                firstChild.paddingBottom
            )
        }

        PagerTabLayoutMediator(tabs, binding.pager, object : PagerTabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                val style = pageAdapter.styles[position]
                tab.setCustomView(R.layout.music_style_tab)
                tab.text = style.value
            }
        }).attach()
        binding.pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                val selected = viewModel.selectedStyle
                // getOrNull stores null when the list is not loaded yet or the position is past
                // its end, instead of throwing.
                selected.value = viewModel.styles.value?.getOrNull(position)
            }

        })
        observeData(viewModel.styles) { styles: List<MusicStyle> ->
            pageAdapter = PageAdapter(styles)
            binding.pager.adapter = pageAdapter
            // Keeps every style page alive, so swiping back does not rebuild pages.
            binding.pager.offscreenPageLimit = styles.size
        }
        viewModel.loadStyles()
    }

    inner class PageAdapter(val styles: List<MusicStyle>) : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount() = styles.size

        /**
         * The style's hash fills the upper 32 bits and the position fills the lower 32. For
         * example, hash 5 at position 2 gives 5·2^32 + 2 = 21474836482. So a new list with a
         * different style at the same slot gets a new id.
         */
        override fun getItemId(position: Int): Long =
            (styles[position].hashCode().toLong() shl 32) or position.toLong()

        override fun getItem(position: Int): Fragment {
            val style = styles[position]
            // Each page receives its style as a serializable argument under the key "style".
            return MusicPageFragment().apply { arguments = Bundle().apply { putSerializable("style", style) } }
        }

    }

}
