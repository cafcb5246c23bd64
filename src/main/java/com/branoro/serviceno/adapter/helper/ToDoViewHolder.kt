package com.branoro.serviceno.adapter.helper

import android.view.View

/**
 * 待办事项: a single card without a large picture (its layout has no image), bound as a single card.
 */
class ToDoViewHolder(itemView: View) : SingleViewHolder(itemView)
