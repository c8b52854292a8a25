/*
 * Declares the Retrofit endpoints for the paged music list and the music style list. Both are
 * suspend calls returning the server's BaseResp wrapper.
 */
package e.a.a.i.network

import com.dormelia.salad.core.modle.MusicStyle
import com.dormelia.salad.core.modle.SaladMusics
import com.dormelia.salad.core.network.BaseResp

import retrofit2.http.GET
import retrofit2.http.QueryMap

interface MusicApi {

    @GET("/app/v1/musics")
    suspend fun getMusics(@QueryMap params: Map<String, String>): BaseResp<SaladMusics>

    @GET("/app/v1/music_style")
    suspend fun getMusicStyles(): BaseResp<List<MusicStyle>>
}
