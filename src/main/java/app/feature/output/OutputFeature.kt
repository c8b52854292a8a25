/*
 * Declares the output feature's single operation. It receives an exported video's path, Uri and
 * Int type, its template and project ids, its UploadStatus and a Long export cost.
 */
package app.feature.output

import android.app.Activity
import android.net.Uri
import com.dormelia.salad.core.modle.UploadStatus
import com.dormelia.salad.feature_annotation_processor.SaladFeature

@SaladFeature(impl = "com.dormelia.salad.output.OutputFeature", name = "output")
interface OutputFeature {
    fun onVideoExported(context: Activity, videoPath: String, videoUri: Uri, videoType: Int,
                        templateId: String, projectId: String, projectStatus: UploadStatus, exportCost: Long)
}
