/*
 * Loads home templates and ads at the same time and publishes the results into the view model,
 * after first setting a loading state. Ads are awaited and applied before templates. Each success
 * is applied on the main dispatcher. A failed ad result sets an empty SaladAd. A failed template
 * result sets a LoadError view state.
 */
package app.home.async

import app.salad.lib.common.result.ApiResult
import com.dormelia.salad.core.exceptions.SaladException
import com.dormelia.salad.core.modle.SaladAd
import com.dormelia.salad.home.TemplateViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import ui.common.ViewState

class TemplateLoader(private val viewModel: TemplateViewModel) {

    /**
     * As a CoroutineScope extension, the async requests run as children of the caller's scope.
     */
    suspend fun CoroutineScope.load() {

        withContext(Dispatchers.Main) {
            viewModel.viewState.value =
                ViewState.ExtractStateLoading
        }

        // Both requests start before either is awaited, so they run concurrently.
        val templateResponse = async {
            viewModel.templateRepository.homeTemplates()
        }
        val adsResponse = async {
            viewModel.templateRepository.ads()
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
                // A ClassCastException gets code -65537; any other exception gets -1.
                response = ApiResult.Failure(
                    SaladException(
                        "onSuccess",
                        if (e is ClassCastException) -65537 else -1,
                        e
                    )
                )
            }
        }
        // Also reached when applying a success threw, because response was reassigned above.
        if (response is ApiResult.Failure) {
            withContext(Dispatchers.Main) {
                viewModel.adState.value = SaladAd()
            }
        }

        var ret = templateResponse.await()
        if (ret is ApiResult.Success) {
            try {
                val data = ret.data
                // Keeps a classify item only if some template lists a classify with the same id;
                // with items A and B and templates referencing only B, just B remains.
                val classify = data.classifyList.filter { item ->
                    data.templates.any { template ->
                        template.classify.any { it.id == item.id }
                    }
                }.sortedWith(ClassifyIdComparator())
                withContext(Dispatchers.Main) {
                    // Clearing first replaces the previous templates instead of appending to them.
                    viewModel.templates.clear()
                    viewModel.templates.addAll(data.templates)
                    viewModel.classifyList.value = classify
                    viewModel.viewState.value =
                        ViewState.Loaded(data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ret = ApiResult.Failure(
                    SaladException(
                        "onSuccess",
                        if (e is ClassCastException) -65537 else -1,
                        e
                    )
                )
            }
        }
        // Covers both a failed request and a success whose handling threw.
        if (ret is ApiResult.Failure) {
            val exception = ret.exception
            withContext(Dispatchers.Main) {
                viewModel.viewState.value = ViewState.LoadError(
                    exception
                )
            }
        }
    }
}
