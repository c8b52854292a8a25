/*
 * Serializable description of one share destination: an icon resource, a display name and a type
 * code from the constants below. ShareTypeComparator sorts targets by these codes.
 */
package app.output.upload

import androidx.annotation.DrawableRes
import java.io.Serializable

class ShareTarget(
    @DrawableRes val resId: Int,
    val name: String,
    val type: Int
) : Serializable {
    companion object {
        const val SHARE_LINE = 1
        const val SHARE_FB = 2
        const val SHARE_YOUTUBE = 3
        const val SHARE_INS = 4
        const val SHARE_TIKTOK = 5
        const val SHARE_FRIENDS = 6
        const val SHARE_MOMENTS = 7
        const val SHARE_DY = 8
        const val SHARE_KS = 9
        const val SHARE_WB = 10
        const val SHARE_QQ = 11
    }
}
