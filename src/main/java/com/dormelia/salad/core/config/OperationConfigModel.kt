package com.dormelia.salad.core.config

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.dormelia.salad.core.arch.CoreViewModel
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.modle.OperationConfig
import app.config.AppConfig
import app.net.cdn.CdnUrlSigner
import app.base.lib.common.api.OperationConfigApi
import e.a.a.a.log.AppLog
import ui.common.ViewState
import java.net.UnknownHostException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * OperationConfigModel
 * Desc：用于获取运营配置数据的ViewModel
 */
class OperationConfigModel : CoreViewModel() {

    /**
     * Only incremented when a call passes retry as true, and compared against 3 both here and in
     * the failure branch.
     */
    @Volatile
    private var retryCount = 0
    @Volatile
    private var loading = false
    companion object {
        // Shared owner so every caller gets the same model instance
        private val viewModelStoreOwner: ViewModelStoreOwner by lazy {
            object : ViewModelStoreOwner {
                override fun getViewModelStore(): ViewModelStore = Companion.viewModelStore
            }
        }
        private val viewModelStore by lazy { ViewModelStore() }

        /**
         * A new provider is built on each access, but it reads the one shared store, so the model
         * is created on first access and reused afterwards.
         */
        val instance: OperationConfigModel
            get() {
                return ViewModelProvider(viewModelStoreOwner).get(OperationConfigModel::class.java)
            }
    }

    private val supervisorJob = SupervisorJob()
    /**
     * Failures of the request are handled where it is made; this only sees errors thrown outside
     * it, and then fetches again.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        AppLog.error("OperationConfig", "fetchConfig exception", exception)
        if (exception is UnknownHostException) {
            throw exception
        } else {
            // This call passes the default arguments, so it returns the cached config if one is
            // already held.
            fetchConfig()
        }
    }
    private val scope = CoroutineScope(
        supervisorJob +
                exceptionHandler
    )
    private val configLiveData = MutableLiveData<OperationConfig?>(null)
    val configData: LiveData<OperationConfig?> = configLiveData

    /**
     * Starts a load of the operation config or serves the cached one. update forces a network
     * request even when configData already holds a value. retry marks a repeat attempt that counts
     * against the retry limit. onFinish gets the config, or null once the failures end.
     */
    fun fetchConfig(update: Boolean = false, retry: Boolean = false, onFinish: ((OperationConfig?) -> Unit)? = null) {
        // Only one load runs at a time: calls made while loading is set are dropped without their
        // onFinish being called.
        if(loading){
            return
        }
        loading = true
        if (uiState.value == ViewState.ExtractStateLoading) {
            return
        }
        // Example: the first request fails with retryCount 0, so it is retried with retryCount
        // becoming 1, then 2, then 3. The failure at 3 goes to onFinish with null, so at most four
        // requests are made.
        if(retry && retryCount >= 3){
            loading = false
            return
        }
        if(retry){
            retryCount ++
        }

        // postValue re-sends the same object so observers are notified again without a network
        // request.
        if (!update && configData.value != null) {
            // Cached data available, post and return
            configLiveData.postValue(configData.value)
            onFinish?.invoke(configData.value) // Invoke callback with current data
            loading = false
            return
        }

        scope.launch {
            // Sets the loading state on the main thread before the IO work, so the state check at
            // the top of fetchConfig sees it.
            withContext(Dispatchers.Main) {
                uiState.value = ViewState.ExtractStateLoading
            }
            withContext(Dispatchers.IO) {
                try {
                    val config =
                        Ref.ObjectRef<OperationConfig>().apply {
                            element = AppConfig.retrofit().create(OperationConfigApi::class.java)
                                .fetchConfig().data
                        }
                    // The response's ts value is decrypted into the CDN signer's key, and the raw
                    // value is also stored in SaladSpCache.
                    CdnUrlSigner.cdnKey = config.element.ts.let {
                        CdnUrlSigner.instance.decryptKey(it)
                    }
                    SaladSpCache.resourceKey = config.element.ts
                    // LiveData.value may only be set on the main thread, and onFinish also runs
                    // there.
                    withContext(Dispatchers.Main) {
                        uiState.value = ViewState.Loaded(config.element)
                        loading = false
                        configLiveData.value = config.element
                        onFinish?.invoke(config.element) // Invoke callback on success
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        // uiState must leave the loading state and loading must be cleared before
                        // the retry below, otherwise the guards at the top of fetchConfig would
                        // return at once.
                        uiState.value = ViewState.LoadError(e)
                        loading = false
                        // Other failures than UnknownHostException are retried, at most three
                        // times; the last failure reaches onFinish with null.
                        if (e !is UnknownHostException && retryCount < 3) {
                            fetchConfig(update, true, onFinish)
                        } else {
                            onFinish?.invoke(null) // Invoke callback with null on error
                        }
                    }
                }
            }
        }
    }
}
