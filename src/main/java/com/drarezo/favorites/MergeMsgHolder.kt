/*
 * Uses the same two-step inflation as FavoritesHolder, but for merged-message rows: it inflates
 * the merged-message frame first, then adds the given layout resource inside its container.
 */
package com.drarezo.favorites

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.branoro.connect.R

class MergeMsgHolder : RecyclerView.ViewHolder {
    internal constructor(parent: ViewGroup, @LayoutRes layoutRes: Int) : this(LayoutInflater.from(parent.context)
            .inflate(R.layout.p_favorites_recycler_item_merge_msg_list, parent, false)) {
        val inflater = LayoutInflater.from(parent.context)
        inflater.inflate(layoutRes, itemView.findViewById<ConstraintLayout>(R.id.container), true)
    }

    /**
     * Used by the other constructor once the frame is inflated.
     */
    constructor(itemView: View) : super(itemView)
}
