/*
 * One ad slot with title, priority (default -1) and ad entries; only id can be reassigned.
 */
package app.home.model

import com.dormelia.salad.core.modle.SaladAd

data class AdSpace(
    var id: String = "",
    val title: String = "",
    val priority: Int = -1,
    val data: List<SaladAd.Area.Adv> = arrayListOf(),
)
