/*
 * A playerbase cover drawn at cover level 33 that shows a loading view or hides it as player
 * events arrive. Some listed codes show it, others hide it, and any error hides it. When it is
 * attached, it follows the player's buffering flag unless the player state is one of the listed
 * ones.
 */
package app.scenery.player.cover

import android.content.Context
import android.os.Bundle
import android.view.View
import com.dormelia.salad.sceneryShot.R
import com.kk.taurus.playerbase.receiver.BaseCover

class LoadingCoverView(context: Context?) : BaseCover(context) {

    /**
     * Codes that appear in neither branch leave the visibility as it is.
     */
    override fun onPlayerEvent(int1: Int, args: Bundle?) {
        when (int1) {
            -99050,
            -99013,
            -99010,
            -99001,
             -> {
                setCoverVisible(true)
            }
            -99052,
            -99015,
            -99014,
            -99011,
            -99007,
                -> {
                setCoverVisible(false)
            }
        }
    }

    override fun onErrorEvent(int1: Int, args: Bundle?) {
        setCoverVisible(false)
    }

    override fun getCoverLevel(): Int {
        return 33
    }

    override fun onCoverAttachedToWindow() {
        getPlayerStateGetter()?.let {
            // in these player states the cover is left as it is
            when(it.getState()){
                -2,
                -1,
                0,
                1,
                5 -> {}
                else -> {
                    setCoverVisible(it.isBuffering())
                }
            }
        }
    }

    override fun onCreateCoverView(context: Context?): View? {
        return View.inflate(context, R.layout.scenery_shot_loading_cover, null);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden cover takes no layout space.
     */
    fun setCoverVisible(visible: Boolean){
        view.visibility = (if (visible)View.VISIBLE else View.GONE)
    }
}
