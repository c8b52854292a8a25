// Stands in for the Google Play billing helper (google.BillingUtils); Google Play billing is not
// served here, so every product answers unpaid: purchase state 0, purchase time 0.
package google

object BillingUtils {
    fun getPurchaseState(productId: String): Int = 0

    fun getPurchaseTime(productId: String): Long = 0L
}
