/*
 * A plain holder for SNMultiAdapter rows that adds nothing to RecyclerView.ViewHolder.
 */
package com.branoro.serviceno.adapter.helper

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SNMultiItemViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)
