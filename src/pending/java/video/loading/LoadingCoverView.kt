/*
 * Shows or hides a loading cover, inflated from core_loading_cover, as the player reports integer
 * event codes and states. Every path goes through setCoverVisible, which sets the visibility of
 * the cover's view.
 */
package video.loading

import android.content.Context
import android.os.Bundle
import android.view.View
import com.dormelia.salad.core.R
import e.r.a.a.i.b

class LoadingCoverView(context: Context) : b(context) {
    override fun j(): Int {
        return 34
    }

    /**
     * Codes that are not listed leave the cover as it is.
     */
    override fun a(event: Int, bundle: Bundle?) {
        // player event codes that hide or show the loading cover
        when (event) {
            -99052,
            -99015,
            -99014,
            -99011,
            -99007 -> {
                setCoverVisible(false)
            }
            -99050,
            -99013,
            -99010,
            -99001 -> {
                setCoverVisible(true)
            }
        }
    }

    /**
     * Any code passed here hides the cover, whatever the bundle holds.
     */
    override fun b(code: Int, bundle: Bundle?) {
        setCoverVisible(false)
    }

    fun setCoverVisible(visible: Boolean) {
        // The hidden state is GONE rather than INVISIBLE, so the hidden cover takes no layout
        // space.
        var visibility = View.GONE
        if (visible) {
            visibility = View.VISIBLE
        }
        e_4.visibility = visibility
    }

    override fun k() {
        e()?.let { listener ->
            // the listed player states leave the cover unchanged
            when (listener.state) {
                -2,
                -1,
                0,
                1,
                5 -> {
                }
                else -> {
                    setCoverVisible(listener.a())
                }
            }
        }
    }

    override fun m(context: Context?): View? {
        // The layout is inflated without a parent, so no parent layout params apply at inflation.
        return View.inflate(context, R.layout.core_loading_cover, null)
    }
}
