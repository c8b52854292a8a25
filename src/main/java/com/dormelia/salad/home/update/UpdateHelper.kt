package com.dormelia.salad.home.update

import android.app.Activity

/**
 * Update step of the home page once the operation config has arrived: a forced update opens the
 * update page for [activity]; otherwise [topActivityCheck] runs.
 */
class UpdateHelper(val activity: Activity) {

    /**
     * Called when the config asks for no update: nothing is shown and the home page stays on top.
     */
    fun topActivityCheck() {
    }
}
