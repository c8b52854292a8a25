/*
 * Turns a shared music link into a saved audio file and reports the outcome through LiveData.
 * detectPlatform classifies a link by marker text. requestLinkInfo sends an HTTP request built
 * from the link's request description, and extractAndParse walks the JSON response along a key
 * path and passes the result to ParseNetwork.parseMusic. downloadAndSave then stores the audio,
 * records it through historyViewModel and publishes it on progress. Any failure posts a LoadError
 * to parseResult, and currentLink and historyViewModel must be set before a request starts,
 * because both are read later in the chain.
 */
package com.dormelia.salad.music.viewmodel

import android.media.MediaMetadataRetriever
import android.util.Patterns

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.download.DownloadListener
import app.download.UrlDownloader
import app.download.UrlItem
import app.feature.music.model.MusicItem
import app.salad.lib.common.result.ApiResult
import app.config.AppConfig
import ui.common.ViewState
import app.common.StorageDirs
import app.shared.core.common.util.md5
import e.a.a.i.network.ParseNetwork
import app.audio.extract.MusicSource
import app.common.AppContextHolder
import com.dormelia.salad.core.exceptions.SaladException
import com.dormelia.salad.core.modle.MusicLinkInfo
import com.dormelia.salad.core.modle.MusicParseResult
import com.dormelia.salad.music.R

import java.io.File
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class MusicParseViewModel : ViewModel() {

    /**
     * Must be assigned before a download finishes, because onProgress at 100 calls saveRecord on
     * it and an unset lateinit throws.
     */
    lateinit var historyViewModel: MusicHistoryViewModel
    internal val repository = ParseNetwork()
    internal val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .followRedirects(false)
            .build()
    }

    /**
     * Receives only LoadError values in this class; success is signalled through progressData
     * instead.
     */
    internal val parseResultData = MutableLiveData<ViewState>()
    val parseResult: LiveData<ViewState> = parseResultData
    internal val progressData = MutableLiveData<MusicItem?>()
    val progress: LiveData<MusicItem?> = progressData
    private val requestSender: UrlDownloader by lazy {
        UrlDownloader().apply { maxRetries = 0 }
    }
    /**
     * Read by extractAndParse for the QQ check and hashed for the file name, so the same link
     * always maps to the same file path.
     */
    var currentLink: String = ""

    @Suppress("LocalVariableName")
    fun detectPlatform(link: String): MusicSource? {
        // find() accepts share text that merely contains a URL. Text with no URL yields null, and
        // a URL without any marker yields UNKNOWN.
        val isWebLink = Patterns.WEB_URL.matcher(link).find()

        if (!isWebLink) {
            return null
        }

        val NETEASE = "@网易云音乐"
        val QQ = "@QQ音乐"
        val KU_GOU = "@酷狗音乐"
        val YU_KE = "@咪咕音乐"

        // Markers are tested in order and the first match wins, so text ending in "@QQ音乐" with a
        // web link gives QQ.
        val channel = when {
            link.contains(NETEASE) -> MusicSource.NETEASE
            link.contains(QQ) -> MusicSource.QQ
            link.contains(KU_GOU) -> MusicSource.KUGOU
            link.contains(YU_KE) -> MusicSource.MIGU
            else -> MusicSource.UNKNOWN
        }

        return channel
    }

    suspend fun requestLinkInfo(linkInfo: MusicLinkInfo) {
        val reqInfo = linkInfo.reqInfo

        val url = reqInfo["url"]?.toString() ?: ""
        val method = reqInfo["method"]?.toString()?.uppercase(Locale.US) ?: ""
        // Cookie entries are joined with ";" and no space, so a map of a=1 and b=2 becomes
        // "a=1;b=2".
        val cookies = (reqInfo["cookies"] as? Map<*, *>)?.let { map ->
            map.entries.joinToString(separator = ";") { (key, value) -> "$key=$value" }
        } ?: ""
        val headers = (reqInfo["headers"] as? Map<*, *>) ?: emptyMap<String, String>()
        val data = (reqInfo["data"] as? Map<*, *>) ?: emptyMap<String, Any>()

        // Without a URL or method no request can be built, so the failure is posted before any
        // network work.
        if (url.isEmpty() || method.isEmpty()) {
            postParseFailure()
            return
        }

        // Falls back to the form type when the header is absent or cannot be parsed as a media
        // type.
        val contentType = (headers["Content-Type"]?.toString())?.toMediaTypeOrNull()
            ?: AppConfig.FORM_MEDIA_TYPE

        val body: RequestBody? = if (data.isEmpty()) null else buildRequestBody(data, contentType)

        // OkHttp's method() rejects combinations such as POST without a body or GET with one, and
        // url() rejects malformed URLs; both end as a posted failure.
        val requestBuilder = runCatching {
            Request.Builder().url(url).method(method, body)
        }.getOrElse {
            postParseFailure()
            return
        }
        if (cookies.isNotEmpty()) {
            requestBuilder.addHeader("Cookie", cookies)
        }
        // header() replaces earlier values of the same name, so a "Cookie" entry here overrides
        // the cookie string added above.
        headers.forEach { (key, value) ->
            if (value != null) {
                requestBuilder.header(key.toString(), value.toString())
            }
        }
        val request = requestBuilder.build()

        runCatching {
            // execute() blocks the calling thread until the response arrives; this suspend
            // function does not switch dispatchers itself.
            AppConfig.httpClient.value.newCall(request).execute()
        }.onSuccess { response ->
            response.use {
                if (!it.isSuccessful) {
                    postParseFailure()
                    return@use
                }
                // A body that cannot be read becomes "", which extractAndParse forwards without
                // walking the path.
                val responseString = runCatching {
                    it.body!!.string()
                }.getOrDefault("")

                extractAndParse(linkInfo, responseString)
            }
        }.onFailure {
            postParseFailure()
        }
    }

    /**
     * Walks path one key at a time, re-parsing the previous step's value as a JSON object. A key
     * that is missing stops the walk with null, as does a value that is not a JSON object
     * string. An empty response skips the walk and is passed on as the empty string.
     */
    private suspend fun extractAndParse(linkInfo: MusicLinkInfo, response: String) {
        val path = linkInfo.path
        var musicLink: String? = response
        if (response.isNotEmpty()) {
            // 按 path 逐层取出 JSON 字段
            for (key in path) {
                if (musicLink == null) {
                    break
                }
                // With path ["a","b"], {"a":{"b":{"x":1}}} yields {"x":1}, while {"a":5} yields
                // "5" and then null, since "5" is not a JSON object.
                musicLink = try {
                    JSONObject(musicLink).opt(key)?.toString()
                } catch (e: Exception) {
                    null
                }
            }
        }
        if (musicLink == null) {
            postParseFailure()
            return
        }

        // qq 歌曲 purl 为空时，不处理
        val isExpired = when (detectPlatform(currentLink)) {
            MusicSource.QQ -> {
                // 检查 midurlinfo 第一项的 purl 是否为空
                try {
                    val json = JSONObject(musicLink)
                    val midurlinfo = json.optJSONArray("midurlinfo")
                    val item = midurlinfo?.optJSONObject(0)
                    item != null && item.optString("purl", "").isEmpty()
                } catch (e: Exception) {
                    false
                }
            }

            else -> false
        }
        if (isExpired) {
            postParseFailure()
            return
        }

        var result: ApiResult<*> = repository.parseMusic(linkInfo.id, linkInfo.channel, musicLink)
        try {
            if (result is ApiResult.Success<*>) {
                // A wrong data type throws ClassCastException, which is mapped to code -65537; any
                // other exception, including one thrown synchronously by downloadAndSave, gets -1.
                val parseResult = result.data as MusicParseResult
                parseResult.title = linkInfo.name
                parseResult.source = linkInfo.channel

                downloadAndSave(parseResult)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result = ApiResult.Failure(
                SaladException("onSuccess", if (e is ClassCastException) -65537 else -1, e)
            )
        }
        // Failure here covers both a failed parse call and an exception turned into Failure above.
        if (result is ApiResult.Failure) {
            postParseFailure()
        }
    }

    private fun downloadAndSave(result: MusicParseResult) {
        val reqUrl = result.musicUrl

        val md5 = currentLink.md5()
        val path = StorageDirs.subDir(StorageDirs.permanentDir(), "music_records")
        // A link hashed to abc with type mp3 is saved as abc.mp3 under music_records, replacing
        // any earlier download of that link.
        val filename: String = "$md5." + result.musicType

        val savePath = File(path, filename).absolutePath

        val reqList = listOf(UrlItem(url = reqUrl, savePath = savePath))

        requestSender.download(
            reqList,
            object : DownloadListener {
                override fun onError(exception: Exception) {
                    postParseFailure()

                }

                override fun onProgress(progress: Int) {
                    // Intermediate progress values are ignored; the record is built only once the
                    // download reports 100.
                    if (progress == 100) {
                        val duration = runCatching {
                            val retriever = MediaMetadataRetriever()
                            retriever.setDataSource(savePath)
                            val dur =
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
                                    ?: 0L
                            // Milliseconds become whole seconds by truncation, so 215500 gives
                            // 215.5 and then 215. Missing metadata or a retriever error gives 0.
                            val seconds = dur / 1000F

                            seconds.toLong()
                        }.getOrDefault(0L)

                        val musicItem = MusicItem(
                            md5,
                            result.title,
                            result.musicType,
                            result.source,
                            result.musicUrl,
                            savePath
                        )
                        musicItem.duration = duration
                        // Runs on whatever thread the downloader calls back on, before the item is
                        // published.
                        historyViewModel.saveRecord(musicItem)

                        // publish the saved item on the main thread
                        viewModelScope.launch(Dispatchers.Main) {
                            progressData.value = musicItem
                        }
                    }
                }
            })
    }

    private fun buildRequestBody(data: Map<*, *>, contentType: MediaType): RequestBody {
        // Only type and subtype are compared, so "application/json; charset=utf-8" still takes the
        // JSON branch and keeps its charset on the body.
        if (contentType.type == AppConfig.JSON_MEDIA_TYPE.type && contentType.subtype == AppConfig.JSON_MEDIA_TYPE.subtype) {
            val json = JSONObject(data).toString()
            return json.toRequestBody(contentType)
        } else if (contentType.type == AppConfig.FORM_MEDIA_TYPE.type && contentType.subtype == AppConfig.FORM_MEDIA_TYPE.subtype) {
            val builder = FormBody.Builder()
            // Null values are dropped rather than sent as the text "null".
            for ((key, value) in data) {
                if (value != null) {
                    builder.add(key.toString(), value.toString())
                }
            }
            return builder.build()
        } else {
            // 默认使用 form-urlencoded
            return buildRequestBody(data, AppConfig.FORM_MEDIA_TYPE)
        }
    }

    /**
     * postValue allows calls from network and download threads; if several are posted before the
     * main thread runs, observers see only the last.
     */
    internal fun postParseFailure() {
        parseResultData.postValue(
            ViewState.LoadError(
                ParseException(
                    AppContextHolder.appContext.getString(R.string.music_music_parse_failed)
                )
            )
        )
    }

    /**
     * Carries the localized failure text into ViewState.LoadError; every failure cause uses the
     * same message.
     */
    class ParseException(message: String) : RuntimeException(message)

    /**
     * Holds two of the sources detectPlatform can return; KUGOU and MIGU are not in it.
     */
    companion object {
        // 目前可用：QQ、网易
        val SUPPORTED_SOURCES = listOf(
            MusicSource.QQ,
            MusicSource.NETEASE
        )
    }


}
