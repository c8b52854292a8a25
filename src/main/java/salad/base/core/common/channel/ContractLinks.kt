/*
 * Builds the privacy-policy and user-agreement page URLs from ApiHost.host on every call, so they
 * follow a host change; trailing slashes are trimmed first, so a host ending in "/" still gives a
 * single slash before "h5/".
 */
package salad.base.core.common.channel

import salad.base.core.common.config.ApiHost

/**
 * 渠道号与隐私政策、用户协议链接。
 * The pages are served by the app's own API host ([ApiHost.host]), so they follow the host setting.
 */
object ContractLinks {

    /** 渠道号，SaladApp 启动时写入 */
    var channel: String = ""

    fun privacyUrl(): String = "${ApiHost.host.trimEnd('/')}/h5/privacy.html"

    fun protocolUrl(): String = "${ApiHost.host.trimEnd('/')}/h5/protocol.html"
}
