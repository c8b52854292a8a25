package app.home.async

import app.feature.data.ApiResult
import app.salad.remote.HomeTemplatesContinuation
import app.salad.remote.ListRequestContinuation
import com.dormelia.salad.core.exceptions.SaladException
import com.dormelia.salad.core.modle.SaladAd
import com.dormelia.salad.core.utils.DensityUtils
import com.dormelia.salad.home.TemplateViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import ui.common.ViewState

class TemplateLoader(private val viewModel: TemplateViewModel) {

    suspend fun CoroutineScope.load() {

        withContext(Dispatchers.Main) {
            viewModel.viewState.value =
                ViewState.ExtractStateLoading
        }

        val templateResponse = async {
            DensityUtils.safeCall(
                HomeTemplatesContinuation(
                    viewModel.templateRepository
                )
            )
        }
        val adsResponse = async {
            DensityUtils.safeListCall(
                ListRequestContinuation(
                    viewModel.templateRepository
                )
            )
        }

        // A failure while handling a success result turns it into a failure result
        var response = adsResponse.await()
        if (response is ApiResult.Success) {
            try {
                val ad = response.data
                withContext(Dispatchers.Main) {
                    viewModel.adState.value = ad
                }
            } catch (e: Exception) {
                e.printStackTrace()
                response = ApiResult.Failure(
                    SaladException(
                        message = "onSuccess",
                        code = if (e is ClassCastException) -65537 else -1,
                        th = e
                    )
                )
            }
        }
        if (response is ApiResult.Failure) {
            withContext(Dispatchers.Main) {
                viewModel.adState.value = SaladAd()
            }
        }

        var ret = templateResponse.await()
        if (ret is ApiResult.Success) {
            try {
                val data = ret.data
                val classify = data.classifyList.filter { item ->
                    data.templates.any { template ->
                        template.classify.any { it.id == item.id }
                    }
                }.sortedWith(ClassifyIdComparator())
                withContext(Dispatchers.Main) {
                    viewModel.templates.clear()
                    viewModel.templates.addAll(data.templates)
                    viewModel.classifyItems.value = classify
                    viewModel.viewState.value =
                        ViewState.ExtractStateSuccess(data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ret = ApiResult.Failure(
                    SaladException(
                        message = "onSuccess",
                        code = if (e is ClassCastException) -65537 else -1,
                        th = e
                    )
                )
            }
        }
        if (ret is ApiResult.Failure) {
            val exception = ret.exception
            withContext(Dispatchers.Main) {
                viewModel.viewState.value = ViewState.Error(
                    e = exception
                )
            }
        }
    }
}
