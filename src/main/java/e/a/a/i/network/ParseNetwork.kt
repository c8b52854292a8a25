/*
 * Builds JSON bodies for ParseApi's two endpoints and runs each call through apiCall to get an
 * ApiResult. Both methods follow the same order: a map of fields, JSONObject serialization, slash
 * unescaping, then a request body typed with the app's JSON media type.
 */
package e.a.a.i.network

import com.dormelia.salad.core.modle.MusicLinkInfo
import com.dormelia.salad.core.modle.MusicParseResult
import com.dormelia.salad.core.network.BaseResp
import app.config.AppConfig
import app.salad.lib.common.result.ApiResult

import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class ParseNetwork {

    val parseApi = AppConfig.retrofit().create(ParseApi::class.java)

    /**
     * Sends the id, channel and data as three string fields of one flat JSON object.
     */
    suspend fun parseMusic(musicId: String, musicChannel: String, data: String): ApiResult<MusicParseResult> {
        val params = mapOf("id" to musicId, "channel" to musicChannel, "data" to data)
        // JSONObject escapes '/' as "\/"; send plain slashes instead
        val jsonParam = JSONObject(params).toString().replace("\\/", "/")
        val body = jsonParam.toRequestBody(AppConfig.jsonMediaType)
        return apiCall { parseApi.parseMusic(body) }
    }

    /**
     * The link is the only field sent, under the key "share".
     */
    suspend fun parseShare(link: String): ApiResult<MusicLinkInfo> {
        val params = mapOf("share" to link)
        // JSONObject escapes '/' as "\/"; send plain slashes instead
        val jsonParam = JSONObject(params).toString().replace("\\/", "/")
        val body = jsonParam.toRequestBody(AppConfig.jsonMediaType)
        return apiCall { parseApi.parseShare(body) }
    }
}
