/*
 * Holds mutable state for saving and uploading output: the output location, save and upload flags,
 * an uploader with a LiveData for upload state, and share and project details.
 */
package com.dormelia.salad.output

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import app.output.upload.ProjectRepository
import com.dormelia.salad.core.arch.CoreViewModel
import com.dormelia.salad.core.modle.UploadStatus

class OutputViewModel : CoreViewModel() {

  var outputPath: String? = null
  var outputUri: Uri? = null
  var hasSavedOutput = false
  var isUploaded = false

  val uploader = ProjectRepository()
  val uploadState = MutableLiveData<Boolean>()

  var shareUrl = ""
  var selectedTab = 1
  var uploadStatus = UploadStatus()
  var title = ""
  var projectId = ""
}
