/*
 * Handles a click on one home banner: it ignores repeat clicks within 500 ms on the same view,
 * routes to the banner's target, then sends an element-action event and a detailed click report
 * built from the banner's fields.
 */
package app.home.banner

import android.view.View
import com.dormelia.salad.core.R
import com.dormelia.salad.core.statistic.AdvanceStatisticModel
import e.a.a.a.model.BannerItem
import e.a.a.a.navigation.UriRouter
import advance.statistic.AdvanceStatistic
import com.dormelia.salad.core.utils.DensityUtils
import java.util.Date
import java.util.Locale

class BannerClickListener(
    time: Long,
    private val bannerData: BannerItem,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val vTag = view.getTag(R.id.last_click_time) as? Long
        val curTime = System.currentTimeMillis()
        // The last accepted click time lives in the view's tag, so ignored clicks don't move it:
        // clicks at 1000 and 1400 ms keep only the first, since 400 is not over 500.
        if (vTag == null || curTime - vTag > 500) {
            view.setTag(R.id.last_click_time, curTime)
            UriRouter.route(bannerData.gotoTarget)

            AdvanceStatistic.instance.reportElementAction(
                "home_page_banner",
                mapOf(
                    "page" to "home_page", "content_id" to position.toString(), "action" to "Click"
                )
            )

            val map = AdvanceStatisticModel.get()
            // Source info is set before the report, and for album targets it is overwritten again
            // after reporting.
            map.setSourceInfo(bannerData.id, "banner")

            val bannerGroupID = bannerData.sortLevel.toString()
            val bannerID = bannerData.id
            // An empty url counts as a photo banner, any other as video.
            val bannerType = if (bannerData.url.isEmpty()) "photo" else "video"
            val isAlbum = bannerData.gotoTarget.contains("salad://album")
            val lookID = if (isAlbum) "1213" else ""
            val bannerJumpLink = if (isAlbum) "" else bannerData.gotoTarget
            val systemLang = Locale.getDefault().toLanguageTag()
            val appLang = Locale.getDefault().toLanguageTag()
            // The times are multiplied by 1000 because Date takes milliseconds, so they are read
            // as epoch seconds; a null formatted result becomes an empty string.
            val bannerStartTime =
                DensityUtils.formatDate(Date(bannerData.startTime * 1000), "yyyy年MM月dd日") ?: ""
            val bannerEndTime =
                DensityUtils.formatDate(Date(bannerData.endTime * 1000), "yyyy年MM月dd日") ?: ""

            // the parameter after the jump link keeps its default value
            map.report(
                "home_page_banner_click",
                bannerGroupID,
                "g_banner_id",
                bannerID,
                bannerType,
                lookID,
                bannerJumpLink,
                extra8 = systemLang,
                extra9 = appLang,
                extra10 = bannerStartTime,
                extra11 = bannerEndTime
            )
            if (isAlbum) {
                map.source = ""
                map.sourceId = bannerData.id
            }

        }
    }
}
