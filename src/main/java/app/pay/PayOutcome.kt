/*
 * Status code and message from a payment result, Serializable so it can be put into an Intent or
 * Bundle.
 */
package app.pay

import java.io.Serializable

class PayOutcome(val status: Int, val msg: String) : Serializable
