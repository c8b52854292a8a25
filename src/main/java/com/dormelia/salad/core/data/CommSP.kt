package com.dormelia.salad.core.data

import e.k.a.e_2
import e.k.a.i.f

object CommSP : e_2() {
    override fun b(): String {
        return "salad_comm"
    }

    /**
     * Nullable and starts as null, so callers must handle the case where no project has been
     * recorded.
     */
    var lastProjectId: String? by f(
        null,
        "last.project.id",
        false
    )
}
