/*
 * Treats stickers as the same row when renderId matches and redraws them when value or seq
 * differs, so a changed order rebinds the moved items.
 */
package com.drarezo.sticker.ui

import androidx.recyclerview.widget.DiffUtil
import com.drarezo.sticker.model.Sticker

class StickerSortDiffCallback : DiffUtil.ItemCallback<Sticker>() {
    override fun areItemsTheSame(oldItem: Sticker, newItem: Sticker): Boolean {
        return oldItem.renderId == newItem.renderId
    }

    override fun areContentsTheSame(oldItem: Sticker, newItem: Sticker): Boolean {
        return oldItem.value() == newItem.value() && oldItem.seq == newItem.seq
    }
}
