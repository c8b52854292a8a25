/*
 * Process-wide purchase flags in one object, exposed as static fields to Java callers. Each starts
 * false and changes only when a caller assigns it.
 */
package app.shared.core.base.pay

/**
 * Purchase flags shared by the screens: a purchase finished, a purchase started from a template
 * whose unlock page opens once VIP turns active, and a pending check on the settings page.
 */
object PayStateHolder {
    @JvmStatic
    var paid = false

    @JvmStatic
    var pendingPurchase = false

    @JvmStatic
    var pendingCheck = false
}
