/*
 * Declares the two POST endpoints that ask the server to parse a third-party music item or a share
 * link. Each takes a prebuilt JSON RequestBody and returns a BaseResp.
 */
package e.a.a.i.network

import com.dormelia.salad.core.modle.MusicLinkInfo
import com.dormelia.salad.core.modle.MusicParseResult
import com.dormelia.salad.core.network.BaseResp

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

interface ParseApi {

    @POST("/app/v1/3rdparty_music/music_parse")
    suspend fun parseMusic(@Body body: RequestBody): BaseResp<MusicParseResult>

    @POST("/app/v1/3rdparty_music/share_parse")
    suspend fun parseShare(@Body body: RequestBody): BaseResp<MusicLinkInfo>
}
