/*
 * Groups items with a default selected index and a default selected flag.
 */
package app.salad.swap

data class SaladSwapData(
    val defaultSelectedIndex: Int,
    val items: List<SaladSwapItem>,
    val defaultSelected: Boolean,
) {
    data class SaladSwapItem(
        val imagePath: String,
        val paragraphId: Int,
        val resourceId: Int,
        val label: String,
        var index: Int = -1,
    )
}
