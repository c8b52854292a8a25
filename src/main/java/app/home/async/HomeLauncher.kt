/*
 * Opens the home screen by starting HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, then replaces the
 * exit transition with a bottom-out animation.
 */
package app.home.async

import android.app.Activity
import android.content.Intent
import app.feature.home.HomeFeature
import com.dormelia.salad.home.HomeActivity
import com.dormelia.salad.home.R

class HomeLauncher : HomeFeature {
    override fun openHome(activity: Activity) {
        activity.startActivity(Intent(activity, HomeActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        })
        activity.overridePendingTransition(0, R.anim.sub_bottom_out)
    }
}
