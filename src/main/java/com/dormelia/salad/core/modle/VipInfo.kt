/*
 * Holds a VIP expiry string and an integer status code, and maps that code to a label and to
 * checks.
 */
package com.dormelia.salad.core.modle

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
@Keep
data class VipInfo(
    val expires: String = "",
    private val isVip: Int = 0
) : Serializable {

    companion object {
        /** VIP code for a Google Play purchase state: purchased (1) is an active VIP (1), else none (0). */
        fun getVipType(purchaseState: Int): Int = if (purchaseState == 1) 1 else 0
    }

    fun adVip(): String {
        return when (isVip) {
            1 -> "vip"
            2 -> "expired"
            else -> "original"
        }
    }

    fun isExpireVip(): Boolean {
        return isVip == 2
    }

    /**
     * Codes 1, 3 and 4 count as active, yet adVip labels 3 and 4 as original, since only 1 and 2
     * have their own labels.
     */
    fun isActiveVip(): Boolean {
        return isVip == 1 ||
                isVip == 3 ||
                isVip == 4
    }

    fun isVip(): Int {
        return isVip
    }
}
