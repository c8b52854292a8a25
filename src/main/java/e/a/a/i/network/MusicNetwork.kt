/*
 * Wraps MusicApi in suspend helpers that pass each raw call through apiCall to produce an
 * ApiResult.
 */
package e.a.a.i.network

import com.dormelia.salad.core.modle.MusicStyle
import com.dormelia.salad.core.modle.SaladMusics
import com.dormelia.salad.core.network.BaseResp
import app.config.AppConfig
import app.salad.lib.common.result.ApiResult

class MusicNetwork {

    /**
     * Created once per MusicNetwork instance from the app-wide Retrofit setup.
     */
    val musicApi = AppConfig.retrofit().create(MusicApi::class.java)

    /**
     * The integers are sent as decimal strings: page 2 and size 20 become page=2 and size=20. The
     * styleId is passed unchanged as style.
     */
    suspend fun fetchMusics(pageIndex: Int, pageSize: Int, styleId: String): ApiResult<SaladMusics> = apiCall {
        musicApi.getMusics(
            mapOf(
                "page" to pageIndex.toString(),
                "size" to pageSize.toString(),
                "style" to styleId
            )
        )
    }

    suspend fun fetchMusicStyles(): ApiResult<List<MusicStyle>> = apiCall { musicApi.getMusicStyles() }
}
