/*
 * Keeps one process-wide TemplateViewModel, backed by a lazily created store and owner, so every
 * read of instance gets the same model while that store lives. The ad config in adState feeds
 * getAdvList, which picks the ads for one area. Templates load through TemplateLoader, either
 * suspending in loadTemplates or started from reload.
 */
package com.dormelia.salad.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewModelScope
import app.home.async.TemplateLoader
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import app.net.api.ConfigManager
import ui.common.ViewState
import app.salad.remote.TemplateRepository
import com.dormelia.salad.core.modle.ClassifyListItem
import com.dormelia.salad.core.modle.SaladAd
import com.dormelia.salad.core.modle.Template
import java.util.Date
import java.util.TimeZone

class TemplateViewModel : ViewModel() {
    companion object {
        private val storeHolder by lazy { ViewModelStore() }

        private val ownerHolder by lazy {
            object : ViewModelStoreOwner {
                override fun getViewModelStore(): ViewModelStore = storeHolder
            }
        }

        /**
         * ViewModelProvider creates the model only on the first read and returns the one cached in
         * storeHolder after that.
         */
        val instance: TemplateViewModel
            get() = ViewModelProvider(ownerHolder)[TemplateViewModel::class.java]
    }

    val templateRepository = TemplateRepository()

    private val _viewStateLiveData = MutableLiveData<ViewState>()
    val viewState: MutableLiveData<ViewState> = _viewStateLiveData

    val defaultTabName = "推荐"

    val templates: MutableList<Template> = mutableListOf()
    val classifyList: MutableLiveData<List<ClassifyListItem>> = MutableLiveData()

    val adState = MutableLiveData<SaladAd>()

    /**
     * Returns an empty list when no ad or area list has arrived. Otherwise it keeps matching areas
     * and merges their adv and default lists. It keeps only ads active now whose VIP status
     * matches the user's, using "original" when there is no VIP info, with the highest priority
     * first.
     */
    fun getAdvList(guid: String): List<SaladAd.Area.Adv> {
        val ad = adState.value ?: return emptyList()
        val areaList = ad.areaList ?: return emptyList()

        val offset = TimeZone.getDefault().getOffset(System.currentTimeMillis())
        val now = Date(System.currentTimeMillis())

        return areaList.asSequence()
            .filter { it.guid == guid }
            .flatMap { it.advList + it.defaultList }
            .filter {
                // The times are in seconds, so they are multiplied by 1000 and then shifted by the
                // local zone offset. In UTC+8 the window moves 28,800,000 ms earlier. Both bounds
                // are inclusive.
                val start = Date(it.activeTime * 1000L - offset)
                val end = Date(it.expireTime * 1000L - offset)
                now >= start && now <= end
            }
            .filter { it.vipStatusArray.contains(ConfigManager.getVipInfo()?.adVip() ?: "original") }
            .sortedByDescending { it.priority }
            .toList()
    }

    /** Id of the default page used before the classify list arrives (the recommended tab). */
    val defaultId = ""

    /** Emits the classify list each time templates are loaded. */
    val startTime: LiveData<List<ClassifyListItem>> get() = classifyList

    /**
     * The coroutineScope makes this call suspend until load and any coroutine it starts in that
     * scope have finished.
     */
    suspend fun loadTemplates() = coroutineScope { with(TemplateLoader(this@TemplateViewModel)) { load() } }

    fun reload() {
        viewModelScope.launch { loadTemplates() }
    }
}
