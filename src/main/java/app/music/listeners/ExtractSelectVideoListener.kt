/*
 * Opens DirectExtractActivity through the fragment's selectVideoLauncher, so the result goes to
 * the callback registered with that launcher, not to this listener.
 */
package app.music.listeners

import android.content.Intent
import android.view.View
import com.dormelia.salad.music.DirectExtractActivity
import com.dormelia.salad.music.fragment.MusicExtractFragment

class ExtractSelectVideoListener(private val fragment: MusicExtractFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(fragment.requireContext(), DirectExtractActivity::class.java)
        fragment.selectVideoLauncher.launch(intent)
    }
}
