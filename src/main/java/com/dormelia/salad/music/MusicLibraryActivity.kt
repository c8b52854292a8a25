/*
 * Hosts a three-page music picker (import, library, extract) in a ViewPager2 whose swiping is
 * turned off. Tab clicks and pager page changes both go through selectTab, which keeps the
 * highlighted tab, the pager position and the analytics report in step. The start page comes from
 * an intent extra. When the view model's requestedData emits, the activity returns that item as
 * its result and closes. Pause and resume toggle the view model's enabled flag.
 */
package com.dormelia.salad.music

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.dormelia.salad.core.arch.CoreActivity
import com.dormelia.salad.music.databinding.MusicActivityMusicLibBinding
import com.dormelia.salad.music.fragment.MusicExtractFragment
import com.dormelia.salad.music.fragment.MusicImportFragment
import com.dormelia.salad.music.fragment.MusicLibraryFragment
import com.dormelia.salad.music.viewmodel.MusicSelectViewModel
import advance.statistic.AdvanceStatistic
import app.analytics.params.EditTab
import app.analytics.params.TemplateWarehouseParams
import app.feature.music.MusicPage
import com.common.ui.ext.dp
import kotlin.math.max

class MusicLibraryActivity : CoreActivity() {

  private val binding: MusicActivityMusicLibBinding by lazy(LazyThreadSafetyMode.NONE) {
    MusicActivityMusicLibBinding.inflate(layoutInflater)
  }

  private var currentTab: EditTab? = null
  private var startPage = MusicPage.IMPORT
  private val viewModel: MusicSelectViewModel by viewModels()

  private var initialSelection = true

  override fun onSafeInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) {
    // The top offset is at least 84dp; for example, a 24dp status-bar inset still yields 84dp,
    // while a 100dp inset is kept as is.
    val topSafe = max(top, 84.dp)

    binding.spaceTop.updateLayoutParams { height = topSafe }

    // The pages are padded to start below the top space, the tab row and the spacer; these heights
    // are read at call time.
    binding.pagers.updatePadding(
      top = topSafe + binding.tabs.height + binding.space.height
    )
  }

  companion object {
    private const val EXTRA_PAGE = "extra_page"
    private const val EXTRA_RESULT = "extra_result"

    /**
     * Both tab clicks and onPageSelected call this, so the early return stops a repeated call for
     * the same tab from re-running the pager change or sending a second report.
     */
    internal fun selectTab(activity: MusicLibraryActivity, tab: EditTab) {
      if (activity.currentTab == tab) return

      // 选中状态
      activity.binding.tabImport.tab.isSelected = tab == EditTab.IMPORT
      activity.binding.tabMusics.tab.isSelected = tab == EditTab.MUSICS
      activity.binding.tabTake.tab.isSelected = tab == EditTab.EXTRACT

      // 记录和选中对应的 tab
      activity.currentTab = tab
      when (tab) {
        EditTab.IMPORT -> {
          activity.binding.pagers.currentItem = 0
        }
        EditTab.MUSICS -> {
          activity.binding.pagers.currentItem = 1
        }
        EditTab.EXTRACT -> {
          activity.binding.pagers.currentItem = 2
        }
      }

      // the first selection is not reported
      if (activity.initialSelection) {
        // Only the very first call in this activity's lifetime is skipped; every later change to a
        // different tab is reported.
        activity.initialSelection = false
      } else {
        val eventName = when (tab) {
          EditTab.IMPORT -> {
            "edit_page_music_import"
          }
          EditTab.MUSICS -> {
            "edit_page_music_warehouse"
          }
          EditTab.EXTRACT -> {
            "edit_page_music_extract"
          }
        }
        AdvanceStatistic.instance.reportElementContents(eventName, TemplateWarehouseParams(tab))
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(binding.root)

    binding.tabImport.ivIcon.setImageResource(R.drawable.music_tab_icon_import)
    binding.tabImport.tvText.setText(R.string.music_tab_text_import)
    binding.tabMusics.ivIcon.setImageResource(R.drawable.music_tab_icon_musics)
    binding.tabMusics.tvText.setText(R.string.music_tab_text_musics)
    binding.tabTake.ivIcon.setImageResource(R.drawable.music_tab_icon_take)
    binding.tabTake.tvText.setText(R.string.music_tab_text_take)

    binding.tabImport.tab.setOnClickListener { selectTab(this, EditTab.IMPORT) }
    binding.tabMusics.tab.setOnClickListener { selectTab(this, EditTab.MUSICS) }
    binding.tabTake.tab.setOnClickListener { selectTab(this, EditTab.EXTRACT) }

    binding.pagers.adapter = PagesAdapter()
    // With swiping off, the page changes only through the tab clicks or setCurrentItem.
    binding.pagers.isUserInputEnabled = false
    // With three pages and a limit of 2, every page stays created whichever page is current.
    binding.pagers.offscreenPageLimit = 2
    binding.pagers.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
      override fun onPageSelected(position: Int) {
        when (position) {
          0 -> selectTab(this@MusicLibraryActivity, EditTab.IMPORT)
          1 -> selectTab(this@MusicLibraryActivity, EditTab.MUSICS)
          2 -> selectTab(this@MusicLibraryActivity, EditTab.EXTRACT)
        }
      }
    })
    // the pager's internal RecyclerView
    (binding.pagers.getChildAt(0) as? RecyclerView)?.overScrollMode = View.OVER_SCROLL_NEVER

    // A missing extra falls back to IMPORT, while a string that names no MusicPage constant makes
    // valueOf throw.
    startPage = MusicPage.valueOf(intent.getStringExtra(EXTRA_PAGE) ?: MusicPage.IMPORT.name)

    // Pager positions 0 to 2 match the tab order used in selectTab, and false jumps there without
    // a scroll animation.
    binding.pagers.setCurrentItem(
      when (startPage) {
        MusicPage.IMPORT -> 0
        MusicPage.MUSICS -> 1
        MusicPage.EXTRACT -> 2
        else -> throw IllegalStateException("Page EXTRACT_DIRECT should direct to DirectExtractActivity")
      }, false
    )

    binding.ivBack.setOnClickListener {
      finish()
    }

    viewModel.requestedData.observeData {
      // The caller receives the chosen item under EXTRA_RESULT with RESULT_OK, and the picker then
      // closes itself.
      setResult(Activity.RESULT_OK, Intent().apply {
        putExtra(EXTRA_RESULT, it.item)
      })
      finish()
    }
  }

  override fun onPause() {
    super.onPause()
    // Playback is paused when the activity leaves the foreground, and enabled stays false until
    // onResume sets it back.
    viewModel.enabled.value = false
    viewModel.pausePlayback()
  }

  override fun onResume() {
    super.onResume()
    viewModel.enabled.value = true
  }

  private inner class PagesAdapter : FragmentStateAdapter(this@MusicLibraryActivity) {

    /**
     * Position 1 gives the library page and any position other than 0 or 1 gives the extract page;
     * with a count of 3 that is only position 2.
     */
    override fun createFragment(position: Int): Fragment {
      return when (position) {
        0 -> MusicImportFragment()
        1 -> MusicLibraryFragment()
        else -> MusicExtractFragment()
      }
    }

    override fun getItemCount() = 3

  }
}
