/*
 * Implements the output feature callback by opening OutputActivity with the exported video's
 * details passed as extras under fixed keys. It then replaces the default transition with the
 * bottom slide-in animation.
 */
package app.output

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.feature.output.OutputFeature
import com.dormelia.salad.core.modle.UploadStatus
import com.dormelia.salad.output.OutputActivity
import com.dormelia.salad.output.R

class OutputLauncher : OutputFeature {
    override fun onVideoExported(
        context: Activity,
        videoPath: String,
        videoUri: Uri,
        videoType: Int,
        templateId: String,
        projectId: String,
        projectStatus: UploadStatus,
        exportCost: Long
    ) {
        val intent = Intent(context, OutputActivity::class.java)
        intent.putExtra("video_path", videoPath)
        intent.putExtra("video_uri", videoUri)
        intent.putExtra("video_type", videoType)
        intent.putExtra("project_id", projectId)
        intent.putExtra("template_id", templateId)
        // projectStatus goes through the Parcelable or Serializable overload of putExtra, which is
        // chosen at compile time from UploadStatus's type.
        intent.putExtra("project_status", projectStatus)
        intent.putExtra("export_cost", exportCost)
        context.startActivity(intent)
        // This must follow startActivity to apply to that launch's transition.
        context.overridePendingTransition(R.anim.sub_bottom_in, R.anim.anima_no)
    }
}
