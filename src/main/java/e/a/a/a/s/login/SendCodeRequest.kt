/*
 * Builds the JSON body for requesting a code, from a mobile number and country code.
 */
package e.a.a.a.s.login

import java.io.Serializable
import org.json.JSONObject

class SendCodeRequest(
    private val mobile: String,
    private val countryCode: String
) : Serializable {
    fun toJson() = buildString {
        append("{")
        // JSONObject.quote escapes and quotes each value, so the output stays valid JSON.
        append("\"mobile\":").append(JSONObject.quote(mobile)).append(",")
        append("\"countryCode\":").append(JSONObject.quote(countryCode))
        append("}")
    }
}
