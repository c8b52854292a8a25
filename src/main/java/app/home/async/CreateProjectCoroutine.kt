/*
 * Runs project creation and template material preloading as two concurrent async jobs in the
 * caller's scope. It reports the created project id, or any error, through the view model's
 * LiveData. Only after both jobs finish does it switch to the main dispatcher to clear the
 * processing flag and hide the loading indicator.
 */
package app.home.async

import e.a.a.a.log.AppLog
import app.salad.lib.common.result.ApiResult
import app.home.model.ProjectCreateRequest
import com.dormelia.salad.core.exceptions.SaladException
import com.dormelia.salad.home.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.createProject(
    model: HomeViewModel,
    templateId: String,
    name: String,
    city: String
) {

    val createProjectJob = async {

        AppLog.debug("HomeViewModel", "createProject")

        try {
            var ret = model.templateRepository.createProject(
                    ProjectCreateRequest(templateId, name, city)
            )
            // A success without a project id is posted as an error, so projectIdLiveData only ever
            // receives non-null ids.
            if (ret is ApiResult.Success) {
                try {
                    val projectId = ret.data.projectId
                    if (projectId == null) {
                        model.errorLiveData.postValue(java.lang.Exception("Create project failed"))
                    } else {
                        model.projectIdLiveData.postValue(projectId)
                    }
                } catch (e: Exception) {
                    // an error while handling the success is reported as a failure
                    e.printStackTrace()
                    // Reassigning ret lets the Failure check below post this exception; a
                    // ClassCastException gets code -65537, and any other exception gets -1.
                    ret = ApiResult.Failure(
                        SaladException("onSuccess", if (e is ClassCastException) -65537 else -1, e)
                    )
                }
            }
            if (ret is ApiResult.Failure) {
                model.errorLiveData.postValue(ret.exception)
            }
        } catch (e: Exception) {
            // Exceptions thrown by the repository call itself end up here and are posted
            // unchanged.
            model.errorLiveData.postValue(e)
        }
    }


    val downloadTemplateImageJob = async {
        AppLog.debug("HomeViewModel", "preDownloadTemplateMaterials")
        // The materials are fetched and their download submitted on the IO dispatcher.
        withContext(Dispatchers.IO) {
            TemplateMaterialLoader(
                model,
                templateId
            ).load()
        }
    }
    // Awaiting both jobs keeps the loading state until the material download has also been
    // submitted.
    createProjectJob.await()
    downloadTemplateImageJob.await()
    // LiveData.value may only be set on the main thread, hence the switch.
    withContext(Dispatchers.Main) {
        model.isProcessing = false
        model.loadingLiveData.value = false
    }
}
