/*
 * Drives the home banner pager. onCreate copies the items into the shared banners list, selects
 * the first one and builds the pager with BannerAdapter, whose show timers run on this banner's
 * main-thread scope. On each page change the callback moves the selection and rebinds all pages.
 * bindData then plays the selected page's video, pauses the others and reports the selected
 * banner. The lifecycle observer cancels the scope and the download task on destroy.
 */
package com.dormelia.salad.home.components

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import com.dormelia.salad.core.statistic.AdvanceStatisticModel
import com.dormelia.salad.core.utils.DensityUtils
import com.dormelia.salad.core.widgets.video.UriDataSource
import com.dormelia.salad.home.R
import androidx.lifecycle.Lifecycle
import com.dormelia.salad.core.widgets.TitleBar
import com.dormelia.salad.home.widget.HomeBannerContainer
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import e.a.a.a.glide.loadImage
import e.a.a.a.log.AppLog
import e.a.a.a.model.BannerItem
import app.home.banner.BannerClickListener
import app.home.banner.BannerPlaceholderConfig
import app.home.banner.BannerShowReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Date
import java.util.Locale

internal class HomeBanner {

    /**
     * A SupervisorJob means one failing timer coroutine does not cancel the scope or the other
     * pages' timers.
     */
    private val job = SupervisorJob()
    val scope = CoroutineScope(Dispatchers.Main + job)
    /**
     * BannerPageChangeCallback flips isSelect in this list by pager position, so its order must
     * match the pages given to the pager.
     */
    val banners = ArrayList<BannerItem>()

    /**
     * timerScope is the banner's scope, so pending show timers stop when the lifecycle observer
     * cancels it.
     */
    class BannerAdapter(private val timerScope: CoroutineScope) :
        BaseBannerAdapter<BannerItem>() {

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.home_item_banner
        }

        // Holds one show-timer job per page position; an entry is replaced each time that page is
        // bound while selected.
        private val jobs = SparseArray<Job?>()

        override fun bindData(
            holder: BaseViewHolder<BannerItem>, data: BannerItem, position: Int, pageSize: Int
        ) {
            val albumView = holder.itemView.findViewById<ImageView>(R.id.ivBannerAlbum)
            val videoView = holder.itemView.findViewById<BannerVideoView>(R.id.bannerVideoView)
            // Only the selected page sets up video and cover; unselected pages are just paused.
            if (data.isSelect) {
                if (data.tokenUrl.isNotEmpty()) {
                    // A local file for the resource is preferred to streaming from tokenUrl.
                    val bannerFile = data.resource.getFile()
                    if (bannerFile.exists()) {
                        videoView.setDataSource(UriDataSource(bannerFile.absolutePath))
                    } else {
                        videoView.setDataSource(UriDataSource(data.tokenUrl))
                    }
                    AppLog.debug("JY", "start play $position")
                    videoView.start(0)
                    videoView.visibility = View.VISIBLE
                } else {
                    // With no tokenUrl only the cover shows; INVISIBLE keeps the video view's
                    // layout space.
                    videoView.pause()
                    videoView.visibility = View.INVISIBLE
                }
                albumView.loadImage(data.coverImg, null, null, BannerPlaceholderConfig)
            } else {
                AppLog.debug("JY", "pause play $position")
                videoView.pause()
            }
            holder.itemView.setOnClickListener(BannerClickListener(500, data, position))
            // Drop the pending show timer of this page before a new one may start
            jobs[position]?.cancel()
            if (data.isSelect) {
                AdvanceStatisticModel.get().report(
                    "home_page_banner",
                    data.sortLevel.toString(),
                    "g_banner_id",
                    data.id,
                    if (data.url.isEmpty()) "photo" else "video",
                    if (data.gotoTarget.startsWith("salad://album")) data.gotoTarget.split("/")
                        .last() else "",
                    if (data.gotoTarget.startsWith("salad://album")) "" else data.gotoTarget,
                    "",
                    Locale.getDefault().toLanguageTag(),
                    Locale.getDefault().toLanguageTag(),
                    DensityUtils.formatDate(Date(data.startTime * 1000), "yyyy年MM月dd日") ?: "",
                    DensityUtils.formatDate(Date(data.endTime * 1000), "yyyy年MM月dd日") ?: ""
                )
                // Stores the timer so the next bind of this position can cancel it first.
                jobs.put(
                    position,
                    timerScope.launch {
                        BannerShowReporter(position).report()
                    }
                )
            }
        }
    }

    /**
     * Shows [items] in the banner pager, the first page selected; the pager follows [lifecycle]
     * and the banner's timers and download end with it.
     */
    fun onCreate(
        container: HomeBannerContainer,
        banner: BannerViewPager<BannerItem>,
        lifecycle: Lifecycle,
        titleBar: TitleBar,
        items: List<BannerItem>
    ) {
        // Clearing first keeps a repeated onCreate from appending to the pages of an earlier call.
        banners.clear()
        banners.addAll(items)
        // With empty items nothing is selected, so no page plays or reports.
        banners.firstOrNull()?.isSelect = true
        // create receives the banners list that the change callback indexes by position.
        banner.setAdapter(BannerAdapter(scope))
            .registerOnPageChangeCallback(BannerPageChangeCallback(this, banner))
            .setLifecycleRegistry(lifecycle)
            .create(banners)
        // On destroy this observer cancels scope, and with it every pending show timer.
        lifecycle.addObserver(BannerLifecycleObserver(this))
    }
}
