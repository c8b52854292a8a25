package e.a.a.i.network

import com.dormelia.salad.core.modle.MusicStyle
import com.dormelia.salad.core.modle.SaladMusics
import com.dormelia.salad.core.network.BaseResp
import e.a.a.a.b.AppConfig

class MusicNetwork {

    val musicApi = AppConfig.retrofit().create(MusicApi::class.java)

    /**
     * Page and size are stringified here; style is passed through as given, including empty.
     */
    suspend fun fetchMusics(page: Int, size: Int, style: String): BaseResp<SaladMusics> =
        musicApi.getMusics(
            mapOf(
                "page" to page.toString(),
                "size" to size.toString(),
                "style" to style
            )
        )

    suspend fun fetchStyles(): BaseResp<List<MusicStyle>> = musicApi.getMusicStyles()
}
