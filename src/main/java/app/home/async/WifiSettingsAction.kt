/*
 * Opens the system Wi-Fi settings screen, first flagging the view model to reload the home page
 * when the activity resumes.
 */
package app.home.async

import android.content.Intent
import android.provider.Settings
import com.dormelia.salad.home.HomeActivity

class WifiSettingsAction(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() = with(activity) {
        activity.homeViewModel.reloadOnResume = true
        val intent =
            Intent(Settings.ACTION_WIFI_SETTINGS)
        activity.startActivity(intent)
    }
}
