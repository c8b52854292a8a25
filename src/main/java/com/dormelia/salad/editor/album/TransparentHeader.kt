/*
 * A view holder that adds nothing to the RecyclerView base class.
 */
package com.dormelia.salad.editor.album

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TransparentHeader(itemView: View) : RecyclerView.ViewHolder(itemView)
