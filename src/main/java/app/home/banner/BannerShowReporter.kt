/*
 * Reports a show event for one banner position after a 1.5 second wait; cancelling the caller
 * during the wait skips it.
 */
package app.home.banner

import advance.statistic.AdvanceStatistic
import kotlinx.coroutines.delay

class BannerShowReporter(private val position: Int) {
    suspend fun report() {
        delay(1500)
        AdvanceStatistic.instance.reportViewShow("home_page_banner_show", mapOf("page" to "home_page", "content_id" to position.toString(), "action" to "show"))
    }
}
