/*
 * Keeps the last project id in the "salad_comm" preferences, null until set.
 */
package com.dormelia.salad.core.data

import com.dormelia.salad.core.sp.SpCache

object CommSP : SpCache() {
    override fun getSpName(): String {
        return "salad_comm"
    }

    var lastProjectId: String? by spNullableString(
        null,
        "last.project.id",
        false
    )
}
