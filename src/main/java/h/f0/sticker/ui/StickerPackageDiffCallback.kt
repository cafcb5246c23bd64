/*
 * DiffUtil callback that treats packages with the same id as the same list item.
 */
package h.f0.sticker.ui

import androidx.recyclerview.widget.DiffUtil
import com.drarezo.sticker.model.StickerPackage

class StickerPackageDiffCallback : DiffUtil.ItemCallback<StickerPackage>() {

    override fun areItemsTheSame(oldItem: StickerPackage, newItem: StickerPackage): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: StickerPackage, newItem: StickerPackage): Boolean {
        // Reports a change only when seq, the user-added flag, the deprecated flag, name or
        // lastUpdateTime differ; changes to any other field do not redraw the row.
        return oldItem.seq == newItem.seq &&
                oldItem.isUserAdd == newItem.isUserAdd &&
                oldItem.isDeprecated == newItem.isDeprecated &&
                oldItem.name == newItem.name &&
                oldItem.lastUpdateTime == newItem.lastUpdateTime
    }

}
