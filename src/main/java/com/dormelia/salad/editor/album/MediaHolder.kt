/*
 * A plain RecyclerView holder that only wraps one media item view.
 */
package com.dormelia.salad.editor.album

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MediaHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
