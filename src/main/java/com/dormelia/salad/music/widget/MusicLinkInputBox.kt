/*
 * Inflates a link entry box with a hint and a "go" button, and keeps the hint and button in step
 * with whether the box is empty. An empty box shows the hint and disables the button. Any text
 * hides the hint and enables the button with its "on" icon. A click passes the current text to
 * goClick.
 */
package com.dormelia.salad.music.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormelia.salad.music.R
import com.dormelia.salad.music.databinding.MusicLayoutMusicLinkBoxBinding

class MusicLinkInputBox(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    /**
     * The binding is built during construction, so the text listener is in place before any link
     * is assigned.
     */
    private val binding: MusicLayoutMusicLinkBoxBinding = bindLayout()

    var link: String
        get() = binding.linkBox.text.toString()
        set(value) {
            // Only the setter trims; the getter returns the raw text, so text the user types keeps
            // its spaces when passed to goClick.
            binding.linkBox.setText(value.trim())
        }

    /**
     * While null, clicks on the go button do nothing.
     */
    var goClick: ((String) -> Unit)? = null

    private fun bindLayout(): MusicLayoutMusicLinkBoxBinding =
        MusicLayoutMusicLinkBoxBinding.inflate(LayoutInflater.from(context), this).also { binding ->
            binding.linkBox.addTextChangedListener(object : TextWatcher {
                override
                fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override
                fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Null text counts as length 0, the empty case.
                    if (s?.length ?: 0 > 0) {
                        // Visibility is written only when it actually changes.
                        binding.linkHint.visibility.takeIf { it != GONE }?.let { binding.linkHint.visibility = GONE }
                        binding.buttonGo.isEnabled = true
                        binding.buttonGo.setImageResource(R.drawable.music_ic_link_box_go_on)
                    } else {
                        binding.linkHint.visibility.takeIf { it != VISIBLE }?.let { binding.linkHint.visibility = VISIBLE }
                        binding.buttonGo.isEnabled = false
                        binding.buttonGo.setImageResource(R.drawable.music_ic_link_box_go)
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })
            // Sets the empty state up front, because the listener only runs once the text changes.
            binding.buttonGo.isEnabled = false
            binding.buttonGo.setImageResource(R.drawable.music_ic_link_box_go)
            binding.buttonGo.setOnClickListener {
                goClick?.invoke(link)
            }
        }

    fun clearInputFocus() {
        binding.linkBox.clearFocus()
    }

}
