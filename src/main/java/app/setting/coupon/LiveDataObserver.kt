/*
 * Sends each UserInfo update to one of two callbacks: a non-null value goes to onUserChanged and
 * null goes to onLoggedOut.
 */
package app.setting.coupon

import androidx.lifecycle.Observer
import com.dormelia.salad.core.modle.UserInfo

class LiveDataObserver<T>(
    private val onUserChanged: (UserInfo) -> Unit,
    private val onLoggedOut: () -> Unit
) : Observer<UserInfo?> {

    override fun onChanged(info: UserInfo?) {
        if (info != null) {
            onUserChanged(info)
        } else {
            onLoggedOut()
        }
    }
}
