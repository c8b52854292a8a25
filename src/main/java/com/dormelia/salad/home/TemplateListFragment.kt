/*
 * Shows one category of templates in a two-column grid. Six shimmering placeholder cells are bound
 * first. Once the shared view model reports a loaded state, the list switches to a quick adapter
 * that holds only the templates whose classify entries match this fragment's type argument. The
 * adapter picks a video or picture cell for each template and binds its cover, title, tip, VIP
 * badge and label. Each attached cell is registered as an observer of the fragment lifecycle and
 * removed again on detach. Attaching a cell sends a show statistic, and tapping it opens the
 * detail screen with the template id.
 */
package com.dormelia.salad.home

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.api.ConfigManager
import e.a.a.a.glide.glide
import e.a.a.a.glide.loadSign
import ui.common.ViewState
import advance.statistic.AdvanceStatistic
import app.home.async.HideShimmerLambda
import app.home.async.HideShimmerLambdaAlt
import app.home.async.ShowShimmerLambda
import com.dormelia.salad.core.utils.DensityUtils.dp as dp2px
import common.utils.hasManageTags as isNew
import com.dormelia.salad.core.utils.DensityUtils.screenWidth
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration
import com.dormelia.salad.core.arch.CoreFragment
import com.dormelia.salad.core.modle.Template
import com.dormelia.salad.core.statistic.AdvanceStatisticModel
import com.dormelia.salad.home.detail.HomeDetailActivity
import com.dormelia.salad.home.widget.ShimmerImageView
import com.dormelia.salad.home.widget.TemplateImageView
import com.dormelia.salad.home.widget.TemplateVideoView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.home_template_fragment.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class TemplateListFragment : CoreFragment() {

    /**
     * This is a shared singleton instance, so every list fragment observes the same view state and
     * reads the same full template list, which each fragment filters for itself.
     */
    private val viewModel: TemplateViewModel = TemplateViewModel.instance

    private val layoutResId = R.layout.home_template_fragment
    override fun getLayoutId(): Int {
        return layoutResId
    }

    /**
     * Built once, on the first bind. Cells decode at half the screen width minus 40 dp and a fixed
     * 284 dp height. For a 1080 px screen at density 3 that gives (1080 - 120) / 2 = 480 by 852
     * px. RGB_565 is preferred, at two bytes per pixel instead of four. ALL keeps both the source
     * image and the resized image in the disk cache.
     */
    private val imageOptions: RequestOptions by lazy {
        val width = (screenWidth() - dp2px(40)) / 2
        val height = dp2px(284)
        RequestOptions.formatOf(DecodeFormat.PREFER_RGB_565).override(width, height).encodeQuality(5).diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.home_placeholder_icon)
    }

    /**
     * The first idle-handler run clears this flag, so the very first idle pass does not rebind the
     * list.
     */
    private var isFirstIdle = true

    /**
     * Position of this category, read from the arguments with 0 as the default. It is passed to
     * every cell and reported as typeNumber on click.
     */
    private val templateIndex: Int by lazy {
        arguments?.getInt("template_index") ?: 0
    }
    /**
     * Category id used to filter the templates. It falls back to an empty string when the
     * arguments or the key are missing.
     */
    private val templateType: String by lazy {
        arguments?.getString("template_type") ?: ""
    }

    /**
     * Shows the skeleton adapter first, so the grid has placeholder cells before data arrives.
     * Fixed size is declared because item changes never resize the RecyclerView itself.
     */
    override fun onFirstViewCreated(savedInstanceState: Bundle?) {
        val layoutManager = GridLayoutManager(this.activity, 2)
        rvTemplates.layoutManager = layoutManager
        rvTemplates.adapter = skeletonAdapter
        rvTemplates.setHasFixedSize(true)
        rvTemplates.addItemDecoration(SpacingItemDecoration(0, dp2px(10)))
    }

    /**
     * Subscribes only once, on first visibility. States other than Loaded are ignored, so the
     * skeleton stays until a Loaded state arrives.
     */
    override fun onFirstVisible() {
        viewModel.viewState.observeData {
            when (it) {
                is ViewState.Loaded -> {
                    lifecycleScope.launch {
                        // The coroutine runs in the lifecycle scope, so it is cancelled if the
                        // lifecycle is destroyed during this wait.
                        delay(320)
                        // Repeated Loaded states skip the swap, which would otherwise reset the
                        // adapter and recreate every cell.
                        if (rvTemplates.adapter != templateAdapter) {
                            rvTemplates.adapter = templateAdapter
                        }
                        val classify = templateType
                        // A template is kept when any of its classify entries has an id equal to
                        // this fragment's type. One template can therefore appear in several
                        // category lists.
                        val totalTemplate = viewModel.templates.filter { it.classify.any { it.id == classify } }.toList()
                        // Diffs against the current list using the callback set on
                        // templateAdapter, and posts only the rows that changed.
                        templateAdapter.setDiffNewData(totalTemplate.toMutableList())
                    }
                }
                else -> {}
            }
        }
    }


    override fun onVisible() {
        // Each call adds a one-shot handler that runs when the main thread's queue goes idle;
        // returning false removes it after one run. The first run only clears the flag. Later runs
        // rebind every cell, which re-reads ConfigManager.isVip() for the badge.
        Looper.myQueue().addIdleHandler {
            if (!isFirstIdle) {
                templateAdapter.notifyDataSetChanged()
            }
            isFirstIdle = false
            false
        }
    }

    /**
     * Both holders expose the shimmer view with id ivTemplate. The holder class, not the layout,
     * tells convert which branch applies.
     */
    inner class ImageViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val imageView: ShimmerImageView = getView(R.id.ivTemplate)
    }

    inner class VideoViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val imageView: ShimmerImageView = getView(R.id.ivTemplate)
    }

    /**
     * Kept as a separate instance until onFirstVisible replaces it with templateAdapter.
     */
    private val skeletonAdapter: RecyclerView.Adapter<*> = SkeletonAdapter()

    // Placeholder items shown until the templates are loaded
    inner class SkeletonAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // Hides the label, title and VIP badge, then starts the shimmer. The cast holds because
        // onCreateViewHolder only ever builds an ImageViewHolder.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ImageViewHolder).apply {
                this.setGone(R.id.llManageLabel, true)
                this.setGone(R.id.llTitle, true)
                this.setGone(R.id.ivVip, true)
                this.imageView.configShimmer(ShowShimmerLambda)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ImageViewHolder(TemplateImageView(parent.context))
        }

        // A fixed count of six placeholders fills three rows of the two-column grid.
        override fun getItemCount(): Int = 6

    }

    // View type 2: template with a cover video, 1: picture only
    inner class TemplateQuickAdapter(@LayoutRes layoutResId: Int) : BaseQuickAdapter<Template, BaseViewHolder>(layoutResId, null) {
        /**
         * Binding depends on the holder class built in onCreateDefViewHolder. If a holder is not
         * the class its view type expects, the as? cast yields null and the cell is left unbound.
         */
        override fun convert(holder: BaseViewHolder, item: Template) {
            when (holder.itemViewType) {
                2 -> {
                    (holder as? VideoViewHolder)?.let {
                        // layoutPosition is the position in the current layout pass. It is handed
                        // to the cell together with the type and index arguments.
                        val adapterPosition = it.layoutPosition
                        // Stops the shimmer once real content is bound.
                        it.imageView.configShimmer(HideShimmerLambdaAlt)
                        (it.itemView as? TemplateVideoView)?.apply {
                            this.configId(
                                templateType,
                                templateIndex,
                                item,
                                adapterPosition
                            )
                            this.expose(true)

                        }
                        // Loads the cover through the fragment-scoped glide() call, using the
                        // shared decode size and placeholder.
                        this@TemplateListFragment.glide().loadSign(item.cover)
                            .apply(imageOptions)
                            .into(it.imageView.image)
                        it.setVisible(R.id.llTitle, true)
                        it.setText(R.id.tvTemplateTitle, item.title)
                        // An empty tip hides the description row entirely instead of leaving blank
                        // space.
                        item.tip.let { tip ->
                            if (tip.isEmpty()) {
                                it.setGone(R.id.tvTemplateDescription, true)
                            } else {
                                it.setText(R.id.tvTemplateDescription, tip)
                                it.setGone(R.id.tvTemplateDescription, false)
                            }
                        }
                        // INVISIBLE rather than GONE keeps the badge's space in the layout. The
                        // badge shows only for non-VIP users on templates that are not free.
                        it.getView<ImageView>(R.id.ivVip).visibility = if (ConfigManager.isVip() || item.isFree) View.INVISIBLE else View.VISIBLE
                        item.manageTags.let { labels ->
                            if (labels.isNullOrEmpty()) {
                                it.setGone(R.id.llManageLabel, true)
                            } else {
                                // When isNew() holds, the localized new label is shown, or empty
                                // text if the fragment has no context. Otherwise the first tag is
                                // shown. For example, tags ["Hot", "Sale"] that fail isNew()
                                // display "Hot".
                                val labelStr = if (labels.isNew()) this@TemplateListFragment.context?.getString(R.string.home_label_new) ?: "" else labels.first()
                                it.setText(R.id.ivManageLabel, labelStr)
                                it.setGone(R.id.llManageLabel, false)
                            }
                        }

                    }
                }
                else -> {
                    (holder as? ImageViewHolder)?.let {
                        val adapterPosition = it.layoutPosition
                        // Picture cells use the HideShimmerLambda callback; apart from that,
                        // binding matches the video branch.
                        it.imageView.configShimmer(HideShimmerLambda)
                        (it.itemView as? TemplateImageView)?.apply {
                            this.configId(
                                templateType,
                                templateIndex,
                                item,
                                adapterPosition
                            )
                            this.expose(true)
                        }
                        this@TemplateListFragment.glide().loadSign(item.cover)
                            .apply(imageOptions)
                            .into(it.imageView.image)
                        it.setVisible(R.id.llTitle, true)
                        it.setText(R.id.tvTemplateTitle, item.title)
                        item.tip.let { tip ->
                            if (tip.isEmpty()) {
                                it.setGone(R.id.tvTemplateDescription, true)
                            } else {
                                it.setText(R.id.tvTemplateDescription, tip)
                                it.setGone(R.id.tvTemplateDescription, false)
                            }
                        }
                        it.getView<ImageView>(R.id.ivVip).visibility = if (ConfigManager.isVip() || item.isFree) View.INVISIBLE else View.VISIBLE
                        item.manageTags.let { labels ->
                            if (labels.isNullOrEmpty()) {
                                it.setGone(R.id.llManageLabel, true)
                            } else {
                                val labelStr = if (labels.isNew()) this@TemplateListFragment.context?.getString(R.string.home_label_new) ?: "" else labels.first()
                                it.setText(R.id.ivManageLabel, labelStr)
                                it.setGone(R.id.llManageLabel, false)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Chooses the cell type from the data. A template with a non-empty coverVideo gets 2, one
         * without gets 1, and an out-of-range position falls back to 1. For example, with three
         * items, position 3 returns 1.
         */
        override fun getDefItemViewType(position: Int): Int {
            return if (position >= 0 && this.data.size > position) {
                if (this.data[position].coverVideo.isNotEmpty()) {
                    2
                } else {
                    1
                }
            } else {
                1
            }
        }

        /**
         * Unregisters the cell from the fragment lifecycle. Holders whose position is -1 or beyond
         * the current data skip this step.
         */
        override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
            super.onViewDetachedFromWindow(holder)
            if (holder.layoutPosition >= 0 && this.data.size > holder.layoutPosition) {
                (holder.itemView as? TemplateVideoView)?.let {
                    lifecycle.removeObserver(it)
                }
                (holder.itemView as? TemplateImageView)?.let {
                    lifecycle.removeObserver(it)
                }
            }
        }

        /**
         * Every attach, including a re-attach after scrolling back, sends one show event with the
         * template id. It then registers the cell so the cell follows the fragment lifecycle until
         * it detaches.
         */
        override fun onViewAttachedToWindow(holder: BaseViewHolder) {
            super.onViewAttachedToWindow(holder)
            if (holder.layoutPosition >= 0 && this.data.size > holder.layoutPosition) {
                val templateID = this.data[holder.layoutPosition].id
                val showMap = hashMapOf(
                    "element_id" to "home_page_play",
                    "sub_element_id" to templateID
                )
                // The page and action entries are added after creation, so the map holds four
                // entries when reported.
                showMap["page"] = "home_page"
                showMap["action"] = "show"
                AdvanceStatistic.instance.reportElementMap(showMap)
                (holder.itemView as? TemplateVideoView)?.let {
                    lifecycle.addObserver(it)
                }
                (holder.itemView as? TemplateImageView)?.let {
                    lifecycle.addObserver(it)
                }
            }
        }

        /**
         * Cell views are built in code rather than inflated from the adapter's layout id. View
         * type 2 gets a video cell and any other type gets a picture cell.
         */
        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return when (viewType) {
                2 -> {
                    VideoViewHolder(TemplateVideoView(parent.context))
                }
                else -> {
                    ImageViewHolder(TemplateImageView(parent.context))
                }
            }
        }
    }

    /**
     * Created lazily, on first use by the Loaded handler or the idle handler.
     */
    private val templateAdapter: TemplateQuickAdapter by lazy {
        TemplateQuickAdapter(R.layout.home_recycle_item_template).apply {
            this.setOnItemClickListener { _, _, position ->
                this@TemplateListFragment.activity?.let { activity ->
                    val template = data[position]
                    val intent = Intent(activity, HomeDetailActivity::class.java)
                    intent.putExtra("templateId", template.id)
                    activity.startActivity(intent)
                    // Called right after startActivity, so these enter and exit animations apply
                    // to this transition.
                    activity.overridePendingTransition(R.anim.sub_bottom_in, R.anim.anima_no)
                    // Statistics run on the IO dispatcher, after the detail screen has been
                    // requested, so reporting does not hold up the click.
                    lifecycleScope.launch(Dispatchers.IO) {
                        val templateID = template.id
                        AdvanceStatistic.instance.reportElementAction(
                            "home_page_template_click",
                            mapOf("sub_element_id" to templateID)
                        )

                        val clickMap = hashMapOf(
                            "element_id" to "home_page_play",
                            "sub_element_id" to templateID
                        )
                        clickMap["page"] = "home_page"
                        clickMap["action"] = "click"
                        AdvanceStatistic.instance.reportElementMap(clickMap)

                        // The shared statistics model is filled with the template, category,
                        // index, position and source before reportAction is called.
                        AdvanceStatisticModel.get().setTemplate(template)
                        AdvanceStatisticModel.get().homePageType = this@TemplateListFragment.templateType
                        AdvanceStatisticModel.get().typeNumber = this@TemplateListFragment.templateIndex.toString()
                        AdvanceStatisticModel.get().homeNumber = position.toString()
                        AdvanceStatisticModel.get().source = "slide"
                        AdvanceStatisticModel.get().reportAction("home_page_click")
                    }
                }
            }

            // The callback supplies the comparisons that setDiffNewData uses when a new list
            // arrives.
            this.setDiffCallback(object : DiffUtil.ItemCallback<Template>() {
                override fun areContentsTheSame(oldItem: Template, newItem: Template): Boolean = oldItem.id == newItem.id

                override fun areItemsTheSame(oldItem: Template, newItem: Template): Boolean = oldItem == newItem
            })
        }
    }


}
