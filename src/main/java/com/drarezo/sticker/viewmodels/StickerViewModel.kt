/*
 * Passes the sticker repository's custom sticker list and its change stream to the UI.
 */
package com.drarezo.sticker.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.drarezo.sticker.database.StickerRepository
import com.drarezo.sticker.model.Sticker
import com.drarezo.sticker.model.StickerChangeLiveData

class StickerViewModel(private val stickerRepository: StickerRepository) : ViewModel() {
    /**
     * This is a getter, not a stored value, so each read calls getCustomStickers again.
     */
    val stickers: LiveData<List<Sticker>>
        get() = stickerRepository.getCustomStickers()
    val stickerChanges: StickerChangeLiveData
        get() = stickerRepository.stickerChange
}
