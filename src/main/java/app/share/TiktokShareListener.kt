/*
 * Reports a TikTok share's result under output_page_tiktok. Success is reported as "success", and
 * error and cancel both as "failed", each through its own VideoShareInfo.
 */
package app.share

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener

/**
 * Takes no loading dialog, so no callback here dismisses anything.
 */
class TiktokShareListener(
    private val successInfo: VideoShareInfo,
    private val errorInfo: VideoShareInfo,
    private val cancelInfo: VideoShareInfo
): PlatformActionListener {

    override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
        successInfo.report("output_page_tiktok", "success")
    }

    override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {
        errorInfo.report("output_page_tiktok", "failed")
    }

    override fun onCancel(platform: Platform?, i: Int) {
        cancelInfo.report("output_page_tiktok", "failed")
    }
}
