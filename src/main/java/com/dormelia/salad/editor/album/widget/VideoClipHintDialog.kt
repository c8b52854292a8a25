/*
 * Shows a full-screen hint dialog from the dialog_video_cut layout, records in EditorSpCache that
 * the video-cut hint was shown, and closes when tvCutCancel is tapped.
 */
package com.dormelia.salad.editor.album.widget

import android.os.Bundle
import android.view.View
import com.dormelia.salad.core.arch.CoreDialogFragment
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.data.EditorSpCache
import kotlinx.android.synthetic.main.dialog_video_cut.*

class VideoClipHintDialog : CoreDialogFragment() {
    override fun getLayoutResId(): Int {
        return R.layout.dialog_video_cut
    }

    override fun setupContent(view: View, savedInstanceState: Bundle?) {
        // With this false, back presses and outside taps do not close the dialog, so tvCutCancel
        // is the dialog's own way out.
        isCancelable = false
        EditorSpCache.showedVideoCut = true
        tvCutCancel.setOnClickListener {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getTheme(): Int {
        return R.style.Dialog_FullScreen
    }
}
