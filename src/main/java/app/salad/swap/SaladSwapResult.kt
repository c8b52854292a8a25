/*
 * Holds a list of index pairs, each with a first and second index.
 */
package app.salad.swap

data class SaladSwapResult(
    val items: List<SaladSwapResultItem>
) {
    data class SaladSwapResultItem(
        val firstIndex: Int,
        val secondIndex: Int,
    )
}
