/*
 * One banner entry, with its URL and token wrapped as a UrlItem.
 */
package e.a.a.a.model

import app.download.UrlItem

data class BannerItem(
    val id: String,
    val coverImg: String,
    val url: String,
    val gotoTarget: String,
    val sortLevel: Int,
    val startTime: Long,
    val endTime: Long,
    val tokenUrl: String,
    var isSelect: Boolean = false
) {
    /**
     * Computed once when the object is built, and left out of equals, hashCode and copy.
     */
    val resource = UrlItem(url, tokenUrl = tokenUrl)

}
