/*
 * Supplies a PlatformActionListener with three empty callbacks. Whether a share completes, fails
 * or is cancelled, nothing is reported or changed.
 */
package app.share

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener

/**
 * Share listener that ignores every result.
 */
class SilentShareListener : PlatformActionListener {
    override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {

    }

    override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {

    }

    override fun onCancel(platform: Platform?, i: Int) {

    }
}
