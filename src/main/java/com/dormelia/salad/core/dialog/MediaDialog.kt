/*
 * Shows one media store item, a picture or a video, in a full-screen dialog whose size and item
 * come from the fragment arguments. For a video, setupContent shows and configures the player,
 * keeps the screen on and posts a VideoLayoutSync. For a picture, it hides the player and posts an
 * ImageLayoutSync. The lifecycle overrides pause, resume and stop the player along with the
 * fragment. The companion extensions size a view from the item's aspect ratio and, when the
 * arguments allow it, show and wire three action buttons.
 */
package com.dormelia.salad.core.dialog

import android.os.Bundle
import android.util.Rational
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.dialog.ImageLayoutSync
import app.ui.dialog.NoOpClickListener
import app.ui.dialog.VideoLayoutSync
import com.dormelia.salad.core.R
import com.dormelia.salad.core.arch.CoreDialogFragment
import com.dormelia.salad.core.modle.MediaStoreMedia
import com.kk.taurus.playerbase.render.AspectRatio
import com.kk.taurus.playerbase.widget.BaseVideoView
import com.dormelia.salad.core.utils.DensityUtils
import com.dormelia.salad.core.utils.isViewUnavailable
import kotlin.math.min
import kotlin.math.roundToInt
import unnamed.MediaActionClickListener

class MediaDialog : CoreDialogFragment() {

    /**
     * Read on first use. requireArguments throws when no arguments were set, and a missing key
     * gives 0. NONE uses no locking, so these values should be read from one thread only.
     */
    private val widthLazy by lazy(LazyThreadSafetyMode.NONE) { requireArguments().getInt("width") }
    private val heightLazy by lazy(LazyThreadSafetyMode.NONE) { requireArguments().getInt("height") }
    /**
     * Throws IllegalStateException through error when the arguments hold no media entry.
     */
    private val mediaLazy by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<MediaStoreMedia>("media")
            ?: error("Not Uri")
    }

    var onCloseCallback: (() -> Unit)? = null
    var onDismissCallback: (() -> Unit)? = null

    override fun getLayoutResId(): Int {
        return R.layout.media_dialog
    }

    override fun onReleaseResources() {

    }

    override fun setupContent(view: View, savedInstanceState: Bundle?) {
        isCancelable = true
        // Reading media runs the lazy read, so a missing media argument fails here at the latest.
        if (media.isVideo) {
            val videoView = requireView().findViewById<BaseVideoView>(R.id.videoView)
            if (videoView.visibility != View.VISIBLE) {
                videoView.visibility = View.VISIBLE
            }
            videoView.setRenderType(0)
            videoView.setAspectRatio(AspectRatio.AspectRatio_FILL_PARENT)
            videoView.switchDecoder(1)
            // post queues the sync to run on the UI thread after setupContent returns, and hands
            // it this dialog.
            videoView.post(VideoLayoutSync(this))

            // Only the video branch keeps the display awake, and only for this window.
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            val videoView = requireView().findViewById<BaseVideoView>(R.id.videoView)
            if (videoView.visibility != View.GONE) {
                videoView.visibility = View.GONE
            }
            val mediaPreviewImg = requireView().findViewById<ImageView>(R.id.mediaPreviewImg)
            // Giving the picture a click listener makes it clickable, so the picture itself
            // consumes a tap on it.
            mediaPreviewImg.setOnClickListener(NoOpClickListener)
            mediaPreviewImg.post(ImageLayoutSync(this))
        }

        requireView().findViewById<ConstraintLayout>(R.id.mediaPreview).setOnClickListener {
            dismiss()
        }
    }

    override fun getTheme(): Int {
        return R.style.Dialog_FullScreen
    }

    override fun onDestroyView() {
        // This runs before super.onDestroyView, while the view can still be reached. The null
        // checks make it do nothing when there is no view or player.
        view?.findViewById<BaseVideoView>(R.id.videoView)?.stopPlayback()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        val videoView = requireView().findViewById<BaseVideoView>(R.id.videoView)
        // Pausing is skipped when the helper reports the player view as unavailable. requireView
        // itself throws if the fragment has no view at this point.
        if (isViewUnavailable(videoView)) {
            return
        }
        videoView.pause()
    }

    override fun onResume() {
        super.onResume()
        val videoView = requireView().findViewById<BaseVideoView>(R.id.videoView)
        if (isViewUnavailable(videoView)) {
            return
        }
        videoView.resume()
    }

    val width: Int
        get() = widthLazy
    val height: Int
        get() = heightLazy
    val media: MediaStoreMedia
        get() = mediaLazy

    /** A view of the dialog's content, for the layout helpers. */
    fun <T : View> findViewById(id: Int): T = requireView().findViewById(id)!!

    companion object {

        /**
         * Upper bound, in pixels, for the height that fitLayoutParams computes.
         */
        @JvmField
        val maxSize: Int = DensityUtils.dp(480)

        @JvmStatic
        fun MediaDialog.fitLayoutParams(params: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
            val screenWidth = DensityUtils.screenWidth()
            // Orientation comes from the item's own size, not the screen's, so a square item
            // counts as landscape.
            val isLandscape = width >= height
            // In landscape the full screen width is used. Otherwise 32 dp is taken off
            // each side.
            val fitWidth =
                if (isLandscape) screenWidth else screenWidth - DensityUtils.dp(32) * 2
            // The height is fitWidth divided by the item's ratio, clamped to at most 16:9 in
            // landscape and at least 9:16 otherwise, then capped at maxSize. Example on a 1080 px
            // screen where dp(32) is 96 px and dp(480) is 1440 px: a 720x1280 item gives fitWidth
            // 888, and 888/0.5625 rounds to 1579, which is capped to 1440. A 1000x1000 item gives
            // 1080/1 = 1080.
            val fitHeight = min(
                if (isLandscape) (
                    fitWidth / Rational(
                        16,
                        9
                    ).toFloat().coerceAtMost(Rational(width, height).toFloat())
                )
                    .roundToInt()
                else (
                    fitWidth / Rational(
                        9,
                        16
                    ).toFloat().coerceAtLeast(Rational(width, height).toFloat())
                )
                    .roundToInt(), maxSize
            )

            params.width = fitWidth
            params.height = fitHeight
            return params
        }

        @JvmStatic
        fun MediaDialog.bindLocationButtons() {
            // The flag defaults to false. When it is false, the three buttons keep whatever
            // visibility the layout gives them and get no listeners.
            requireArguments().getBoolean("locationable", false).let {
                if (it) {
                    val btnMediaLocation =
                        requireView().findViewById<FrameLayout>(R.id.btnMediaLocation)
                    btnMediaLocation.visibility = View.VISIBLE
                    val btnMediaDelete =
                        requireView().findViewById<FrameLayout>(R.id.btnMediaDelete)
                    btnMediaDelete.visibility = View.VISIBLE
                    val btnMediaToggle =
                        requireView().findViewById<FrameLayout>(R.id.btnMediaToggle)
                    btnMediaToggle.visibility = View.VISIBLE

                    // the index selects the action the listener runs for this dialog
                    btnMediaLocation.setOnClickListener(MediaActionClickListener(0, this))
                    btnMediaDelete.setOnClickListener(MediaActionClickListener(1, this))
                    btnMediaToggle.setOnClickListener(MediaActionClickListener(2, this))
                }
            }
        }
    }
}
