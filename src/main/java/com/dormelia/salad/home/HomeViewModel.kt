package com.dormelia.salad.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.salad.lib.common.result.ApiResult
import ui.common.ViewState
import app.salad.remote.TemplateRepository
import app.net.api.ConfigManager
import app.home.async.createProject
import com.dormelia.salad.core.arch.CoreViewModel
import com.dormelia.salad.core.exceptions.SaladException
import com.dormelia.salad.core.modle.ProductList
import com.dormelia.salad.core.modle.SceneGroup
import com.dormelia.salad.core.modle.Template
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeViewModel : CoreViewModel() {

    var isInitialized = false

    /** The template chosen; choosing one also chooses its first scene group, which the editor opens with. */
    var selectedTemplate: Template? = null
        set(value) {
            field = value
            selectedSceneGroup = value?.sceneGroups?.firstOrNull()
        }

    var selectedSceneGroup: SceneGroup? = null

    var hasShownError = false

    private var retryCount = 0

    @Volatile
    var isProcessing = false

    val templateRepository = TemplateRepository()

    var createTime = System.currentTimeMillis()

    // 区分第一次加载模版还是切换模版
    var isFirstLoad = true

    val _templateLiveData = MutableLiveData<Template>()

    val loadingLiveData = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = loadingLiveData

    val errorLiveData = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> = errorLiveData

    private val _toast = MutableLiveData<String>()
    val toast: LiveData<String> = _toast

    val productLiveData = MutableLiveData<ProductList.Product>()

    fun loadTemplate(templateId: String) {
        // Ignores a second call while a load is still in progress, so two fetches never race to
        // set the state.
        if (uiState.value == ViewState.ExtractStateLoading) { return }
        // The loading state is set on the main thread before the fetch is launched, so a call made
        // right after this one already sees it and returns early.
        uiState.value = ViewState.ExtractStateLoading

        viewModelScope.launch(Dispatchers.IO) {
            var result = templateRepository.templateById(templateId)
            try {
                if (result is ApiResult.Success) {
                    val template = result.data
                    viewModelScope.launch(Dispatchers.Main) {
                        uiState.value = ViewState.Loaded(template)
                        _templateLiveData.postValue(template)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A ClassCastException while reading the result is reported with code -65537, and
                // any other exception with -1.
                result = ApiResult.Failure(SaladException("onSuccess", if (e is ClassCastException) -65537 else -1, e))
            }

            // Also catches failures produced by the catch block above, so both network and parsing
            // errors end in ViewState.LoadError.
            if (result is ApiResult.Failure) {
                val exception = result.exception
                viewModelScope.launch(Dispatchers.Main) {
                    uiState.value = ViewState.LoadError(exception)
                }
            }
        }
    }

    /** Set when the config should reload the templates on its next emission. */
    var needReloadEffect = true

    /** Retry the home load on the next resume (after the Wi-Fi settings were opened). */
    var reloadOnResume = false

    var lastBackPressedTime = 0L

    /** Playback progress of the detail video. */
    var progress = 0

    val projectIdLiveData = MutableLiveData<String>()

    /** A paid template the user has not unlocked: not free and no VIP. */
    val isTemplateLocked: Boolean
        get() = selectedTemplate?.isFree == false && !ConfigManager.isVip()

    fun createProject(templateId: String, name: String, city: String) {
        isProcessing = true
        loadingLiveData.value = true
        viewModelScope.launch { createProject(this@HomeViewModel, templateId, name, city) }
    }
}
