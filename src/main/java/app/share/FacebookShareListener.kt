/*
 * Reports the result of a Facebook share through one of three VideoShareInfo objects, under the
 * output_page_Facebook element. Whatever the result, it then dismisses the loading dialog, if one
 * was given.
 */
package app.share

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import com.dormelia.salad.core.dialog.SaladLoadingDialog

class FacebookShareListener(
    private val successInfo: VideoShareInfo,
    private val loadingDialog: SaladLoadingDialog?,
    private val errorInfo: VideoShareInfo,
    private val cancelInfo: VideoShareInfo
): PlatformActionListener {

    override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
        successInfo.report("output_page_Facebook", "success")
        loadingDialog?.dismiss()
    }

    override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {
        errorInfo.report("output_page_Facebook", "failed")
        loadingDialog?.dismiss()
    }

    override fun onCancel(platform: Platform?, i: Int) {
        // A cancel is reported with the same "failed" action as an error. Only the cancelInfo it
        // reports through differs.
        cancelInfo.report("output_page_Facebook", "failed")
        loadingDialog?.dismiss()
    }
}
