/*
 * Builds a favorites row in two steps: it inflates the shared list item frame, then inflates the
 * layout given as viewType into that frame's container. The row's checkbox does not toggle itself
 * when clicked.
 */
package com.drarezo.favorites

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.drarezo.widget.McCheckBox
import com.branoro.connect.R

class FavoritesHolder : RecyclerView.ViewHolder {
    internal constructor(parent: ViewGroup, viewType: Int) : this(LayoutInflater.from(parent.context)
            .inflate(R.layout.p_favorites_recycler_item_favorites_list, parent, false)) {
        val inflater = LayoutInflater.from(parent.context)
        inflater.inflate(viewType, itemView.findViewById<ConstraintLayout>(R.id.container), true)
        itemView.findViewById<McCheckBox>(R.id.checkbox).enableToggleOnClick(false)
    }

    /**
     * Wraps an already inflated view; the internal constructor delegates here after inflating the
     * frame.
     */
    constructor(itemView: View) : super(itemView)
}
