/*
 * Builds a sliding list row from a music item view and a delete button, added to the SlideLayout
 * in that order, with a 36dp slide slop.
 */
package com.dormelia.salad.music.widget

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dormelia.salad.core.utils.DensityUtils
import com.dormelia.salad.core.widgets.SlideLayout
import com.dormelia.salad.music.R

class SlideMusicItemView(context: Context) : SlideLayout(context) {
  val item = MusicItemView(context).apply {
    // -1 and -2 mean MATCH_PARENT width and WRAP_CONTENT height.
    layoutParams = ViewGroup.MarginLayoutParams(-1, -2)
    this@SlideMusicItemView.addView(this)
  }

  val deleteButton = AppCompatTextView(context).apply {
    // Wraps its text width, with a 72dp minimum, and fills the row height.
    layoutParams = ViewGroup.MarginLayoutParams(-2, -1)
    setBackgroundResource(R.drawable.music_bg_btn_delete)
    setTextColor(ContextCompat.getColor(this.context, R.color.white))
    setText(R.string.music_btn_delete)
    gravity = Gravity.CENTER
    minWidth = DensityUtils.dp(72)
    this@SlideMusicItemView.addView(this)
  }

  init {
    setSlideSlop(DensityUtils.dp(36))
    // RecyclerView.LayoutParams let the row be used directly as a RecyclerView item.
    layoutParams = RecyclerView.LayoutParams(-1, -2)
  }
}
