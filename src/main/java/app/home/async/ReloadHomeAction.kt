/*
 * A no-argument callback that asks the given HomeActivity to reload its data.
 */
package app.home.async

import com.dormelia.salad.home.HomeActivity

class ReloadHomeAction(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() = with(activity) {
        activity.reloadData()
    }
}
