/*
 * Holds the analytics context for the app in one shared view model and sends tracking events built
 * from it. Callers reach it through get(), which returns one instance kept in a process-wide
 * ViewModelStore, so every screen reads and writes the same fields. Setters such as setTemplate,
 * applySource and setSourceInfo fill those fields, and reportAction later copies every non-empty
 * one into a "template_tracking" event. reportTemplateShow and report send their events from their
 * arguments instead. Each event is sent from a coroutine in viewModelScope on the IO dispatcher.
 */
package com.dormelia.salad.core.statistic

import advance.statistic.AdvanceStatistic
import advance.statistic.reportOperationTracking
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewModelScope
import app.feature.music.model.MusicItem
import app.net.api.ConfigManager
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.modle.Template
import common.utils.hasManageTags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Fields keep their values until a caller overwrites them, so context set on one screen is still
 * present in events sent from later screens.
 */
class AdvanceStatisticModel : ViewModel() {

    var reported: Boolean = false
    var activityName: String = ""
    var tabName: String = ""
    var moduleName: String = ""


    var sourceType: String = "default"

    var importChannel: String = ""

    var sourceName: String = ""

    var pagePath: String = ""

    var pagePathId: String = ""

    var clickMake: String = ""


    var detailPlay: String = ""

    var detailTime: String = ""

    var homePageType: String = ""
    var typeNumber: String = ""

    var type: String = ""

    var homeNumber: String = ""
    var templateId: String = ""
    var newTag: String = ""

    var weeklyFree: String = ""


    var source: String = ""
    var sourceId: String = ""


    var makeRenderTime: String = ""

    var outputRenderTime: String = ""
    var frameSize: String = ""
    var makeSize: String = ""
    var projectId: String = ""


    /**
     * Sends the position as text, with the id paired with the "g_activity_id" key, through report.
     */
    fun reportActivity(sort: Int, id: String) {

        report("home_page_activity", sort.toString(), "g_activity_id", id)

    }


    fun setSourceInfo(id: String, source: String) {
        this.source = source
        this.sourceId = id

    }

    /**
     * Fills the template fields that reportAction reads, so it should be called before the actions
     * that need them.
     */
    fun setTemplate(template: Template) {
        type = "type_template"
        templateId = template.id
        // A template with manage tags is marked "new", any other is marked "no".
        newTag = if (template.manageTags.hasManageTags()) {
            "new"
        } else {
            "no"
        }

        weeklyFree = if (template.isFree) "free" else "vip"
    }


    /**
     * Maps the stored index to a label, for example 1 gives "720P". Any other value, such as 3 or
     * -1, falls back to "480P".
     */
    fun resolutionText(): String {
        return when (SaladSpCache.selectResolution) {
            0 -> "480P"
            1 -> "720P"
            2 -> "1080P"
            else -> "480P"
        }
    }


    /**
     * Sets the three music-source fields together, so a new source never keeps a channel or name
     * from the previous one.
     */
    fun applySource(source: MusicItem) {
        when {
            // This check is case-sensitive, so "Salad" does not match here and ends in the default
            // branch.
            source.source == "salad" -> {
//仓库
                this.sourceType = "warehouse"
                importChannel = ""
                sourceName = source.name
            }

            source.source == "video" -> {
//视频提取
                this.sourceType = "extract"
                importChannel = ""
                sourceName = "extract"
            }

            // Both spellings are matched ignoring case. For example, "NetEase" gives sourceType
            // "import", importChannel "wangyiyun" and the item's name.
            source.source.equals("neteasy", ignoreCase = true) || source.source.equals(
                "netease", ignoreCase = true
            ) || source.source.equals("qq", ignoreCase = true) -> {
//导入
                this.sourceType = "import"
                importChannel =
                    if (source.source.equals("qq", ignoreCase = true)) "QQ" else "wangyiyun"
                sourceName = source.name
            }

            else -> {
//默认
                this.sourceType = "default"
                importChannel = ""
                sourceName = ""
            }
        }
    }


    fun reportTemplateShow(
        template: Template?, classify: String, classifyIndex: Int, templateIndex: Int
    ) {
        // A null template sends nothing.
        template ?: return
        viewModelScope.launch(Dispatchers.IO) {
            // Every value comes from the arguments or the template, so this event neither reads
            // nor changes the shared fields.
            AdvanceStatistic.reportEvent("template_tracking") { with(it) {
                put("action", "home_page_float_show")
                // VIP status is read when the coroutine runs, not when this method is called.
                put("g_is_vip", if (ConfigManager.isVip()) "vip" else "free")
                put("g_template_id", template.id)
                put("g_weekly_free", if (template.isFree) "free" else "vip")
                put(
                    "g_is_new",
                    if (template.manageTags.hasManageTags()) "new" else "no"
                )
                put("g_type", "type_template")
                put(
                    "g_home_page_type",
                    classify
                )
                put(
                    "g_type_number",
                    classifyIndex.toString()
                )
                put(
                    "g_home_number",
                    templateIndex.toString()
                )
            } }
        }
    }


    /**
     * Sends an action with the shared context. The block reads the fields when it runs on the IO
     * thread, so a field changed just after this call may still be included.
     */
    fun reportAction(action: String) {
        viewModelScope.launch(Dispatchers.IO) {
            AdvanceStatistic.reportEvent("template_tracking") { with(it) {
                put("action", action)
                put("g_is_vip", if (ConfigManager.isVip()) "vip" else "free")
                // An empty string means the value is unset, so its key is left out of the event.
                // For example, with only templateId set, the event holds "action", "g_is_vip" and
                // "g_template_id".
                if (homePageType.isNotEmpty()) {
                    put("g_home_page_type", homePageType)
                }

                if (typeNumber.isNotEmpty()) {
                    put("g_type_number", typeNumber)
                }

                if (type.isNotEmpty()) {
                    put("g_type", type)
                }

                if (homeNumber.isNotEmpty()) {
                    put("g_home_number", homeNumber)
                }

                if (templateId.isNotEmpty()) {
                    put("g_template_id", templateId)
                }

                if (newTag.isNotEmpty()) {
                    put("g_is_new", newTag)
                }

                if (weeklyFree.isNotEmpty()) {
                    put("g_weekly_free", weeklyFree)
                }
                if (source.isNotEmpty()) {
                    put("g_source", source);
                }
                if (sourceId.isNotEmpty()) {
                    put("g_source_id", sourceId);
                }
                if (pagePath.isNotEmpty()) {
                    put("g_page_path", pagePath)
                }
                if (pagePathId.isNotEmpty()) {
                    put("g_page_path_id", pagePathId)
                }
                if (clickMake.isNotEmpty()) {
                    put("click_make", clickMake)
                }
                if (projectId.isNotEmpty()) {
                    put("g_project_id", projectId)
                }
                if (detailPlay.isNotEmpty()) {
                    put("g_detail_play", detailPlay)
                }
                if (detailTime.isNotEmpty()) {
                    put("g_detail_time", detailTime)
                }

                if (makeRenderTime.isNotEmpty()) {
                    put("make_render_time", makeRenderTime)
                }
                if (outputRenderTime.isNotEmpty()) {
                    put("output_render_time", outputRenderTime)
                }
                if (frameSize.isNotEmpty()) {
                    put("frame_size", frameSize)
                }
                if (makeSize.isNotEmpty()) {
                    put("make_size", makeSize)
                }
            } }
        }
    }


    /** When the first media of the album selection was added. */
    var firstMediaDate: String = ""

    companion object {
        /**
         * Created on first use, and held by the companion object for the life of the process.
         */
        private val viewModelStore: Lazy<ViewModelStore> = lazy {
            ViewModelStore()
        }

        private val storeOwner: Lazy<ViewModelStoreOwner> = lazy {
            object : ViewModelStoreOwner {
                /**
                 * Returns the same store on every call, which is what makes get() return one
                 * shared instance.
                 */
                override fun getViewModelStore(): ViewModelStore =
                    AdvanceStatisticModel.viewModelStore.value
            }
        }

        fun get(): AdvanceStatisticModel {
            // The provider creates the model on the first call and returns the stored instance on
            // every later call, so two calls give the same object.
            return ViewModelProvider(storeOwner.value).get(AdvanceStatisticModel::class.java)
        }
    }


        /**
         * Arguments that are not given are sent as empty strings. The call returns at once and the
         * event is sent later on the IO dispatcher.
         */
        fun report(
            action: String,
            sort: String = "",
            id_key: String = "",
            id: String = "",
            extra4: String = "",
            extra5: String = "",
            extra6: String = "",
            extra7: String = "",
            extra8: String = "",
            extra9: String = "",
            extra10: String = "",
            extra11: String = ""
        ) {
            viewModelScope.launch(Dispatchers.IO) {
                // The id is passed before id_key, in that order, to reportOperationTracking.
                reportOperationTracking(
                    action,
                    sort,
                    id,
                    id_key,
                    extra4,
                    extra5,
                    extra6,
                    extra7,
                    extra8,
                    extra9,
                    extra10,
                    extra11
                )

            }
        }

    /** Whether the user left the music's fade on. */
    var musicFadeEnabled: Boolean = true

    /** The music went back to the plan's own. */
    fun setDefaultMusic(musicId: String) {
        // Unlike the default branch of applySource, this keeps the music id as the source name
        // instead of clearing it.
        sourceType = "default"
        importChannel = ""
        sourceName = musicId
    }

    /** The page the user left for the one now shown. */
    var lastPage: String = ""

    /**
     * Gives the activity name a caller stored earlier, which is an empty string until one is set.
     */
    fun getCurrentPage(): String = activityName
}
