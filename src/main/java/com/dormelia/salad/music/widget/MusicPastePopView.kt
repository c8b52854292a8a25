/*
 * Shows a pasted link with a paste button that hands the link to onPasteClick. show() makes the
 * view visible and, when showDuration is positive, hides it again after that many milliseconds.
 */
package com.dormelia.salad.music.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormelia.salad.music.databinding.MusicLayoutMusicPastePopBinding

class MusicPastePopView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    private val binding: MusicLayoutMusicPastePopBinding = bindLayout()

    var link: String
        get() = binding.tvLink.text.toString()
        set(value) {
            binding.tvLink.text = value.trim()
        }

    /**
     * -1, or any value not above 0, keeps the view shown until it is hidden elsewhere.
     */
    var showDuration: Long = -1
    var onPasteClick: ((String) -> Unit)? = null

    private fun bindLayout(): MusicLayoutMusicPastePopBinding =
        MusicLayoutMusicPastePopBinding.inflate(LayoutInflater.from(context), this).also { binding ->
            binding.btnPaste.setOnClickListener {
                onPasteClick?.invoke(link)
            }
        }

    fun show() {
        // A call while already visible does nothing and schedules no new hide, so the timer still
        // counts from the first show.
        if (this.visibility == VISIBLE) {
            return
        }
        this.visibility = VISIBLE
        if (showDuration > 0) {
            postDelayed({
                // Hides the view only if it is not already gone.
                this.visibility.takeIf { it != GONE }?.let { this.visibility = GONE }
            }, showDuration)
        }
    }

}
