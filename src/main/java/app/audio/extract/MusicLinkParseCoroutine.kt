/*
 * Turns a share text into a link, has the repository parse it, and sends the outcome through the
 * view model. Only QQ input is rewritten first: its embedded short link is requested once and
 * replaced by the redirect target. Loading state is posted at the start, and every failure path
 * ends in postParseFailure.
 */
package app.audio.extract

import app.salad.lib.common.result.ApiResult
import ui.common.ViewState
import com.dormelia.salad.core.exceptions.SaladException
import com.dormelia.salad.music.viewmodel.MusicParseViewModel
import okhttp3.Request

/**
 * 分享链接解析：先置为加载中；QQ 的分享文本取出其中第一个 http(s) 短链（读到空格或「（」为止），
 * 请求后若为 302 则用跳转地址替换短链，请求失败则链接置空。
 * 链接为空或解析失败时通知失败，解析成功则继续请求音乐信息。
 */
class MusicLinkParseCoroutine(
    private val viewModel: MusicParseViewModel,
    private val linkType: MusicSource,
    private val link: String,
) {
    /**
     * QQ 短链 302 解析 + 分享链接解析主流程。
     */
    suspend fun parse() {
        // postValue is used here because this runs in a coroutine that may not be on the main
        // thread.
        viewModel.parseResultData.postValue(ViewState.ExtractStateLoading)
        var resolved = link
        if (linkType == MusicSource.QQ) {
            val tempLink = link
            var start = tempLink.indexOf("http://")
            val startHttps = tempLink.indexOf("https://")
            if (start == -1) {
                start = if (startHttps != -1) startHttps else -1
            }
            val shortUrl = if (start != -1) {
                val sb = StringBuilder()
                val substring = tempLink.substring(start)
                for (c in substring) {
                    if (c != ' ' && c != '（') {
                        sb.append(c)
                    } else {
                        break
                    }
                }
                sb.toString()
            } else {
                ""
            }
            // When no link was found, shortUrl is empty and url() throws. runCatching keeps that
            // exception, so resolved is cleared further down.
            val request = runCatching { Request.Builder().url(shortUrl).get().build() }
            // execute() is synchronous and blocks the current thread until the response arrives.
            val backResp = request.mapCatching { viewModel.httpClient.newCall(it).execute() }
            var locationUrl = ""
            if (backResp.isSuccess) {
                backResp.getOrThrow().use { response ->
                    if (response.code == 302) {
                        locationUrl = response.header("location") ?: ""
                        resolved = resolved.replace(shortUrl, locationUrl)
                    }
                }
            } else if (backResp.exceptionOrNull() == null) {
                throw IllegalStateException("should never reach here")
            } else {
                // A failed request clears the link, which then leads to postParseFailure below.
                resolved = ""
            }
        }
        val linkForParse = resolved
        if (linkForParse.isEmpty()) {
            viewModel.postParseFailure()
        } else {
            // An exception thrown inside requestLinkInfo is turned into a Failure here, so it also
            // ends in postParseFailure.
            var apiResult = viewModel.repository.parseShare(linkForParse)
            try {
                if (apiResult is ApiResult.Success) {
                    viewModel.requestLinkInfo(apiResult.data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // 类型转换出错用 -65537，其余用 -1
                apiResult = ApiResult.Failure(SaladException("onSuccess", if (e is ClassCastException) -65537 else -1, e))
            }
            if (apiResult is ApiResult.Failure) {
                viewModel.postParseFailure()
            }
        }
    }
}
