/*
 * Builds the JSON body for checking a code, with keys countryCode, mobile and verifyCode in that
 * order.
 */
package e.a.a.a.s.login

import java.io.Serializable
import org.json.JSONObject

class VerifyCodeRequest(
    private val countryCode: String,
    private val mobile: String,
    private val verifyCode: String
) : Serializable {

    fun toJson() = buildString {
        append("{")
        // Each value goes through JSONObject.quote. For example, a value 1"2 is written as "1\"2".
        append("\"countryCode\":").append(JSONObject.quote(countryCode)).append(",")
        append("\"mobile\":").append(JSONObject.quote(mobile)).append(",")
        append("\"verifyCode\":").append(JSONObject.quote(verifyCode))
        append("}")
    }
}
