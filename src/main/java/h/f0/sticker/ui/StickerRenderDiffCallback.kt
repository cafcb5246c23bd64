/*
 * DiffUtil callback for any StickerImageRender. Items match by renderId, and contents match when
 * both value() and getSeq() are equal.
 */
package h.f0.sticker.ui

import androidx.recyclerview.widget.DiffUtil
import com.drarezo.sticker.model.StickerImageRender

class StickerRenderDiffCallback<T: StickerImageRender> : DiffUtil.ItemCallback<T>() {

    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem.renderId == newItem.renderId
    }

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem.value() == newItem.value() && oldItem.getSeq() == newItem.getSeq()
    }

}
