/*
 * Creates a StickerViewModel over the given repository, ignoring the requested class and casting
 * unchecked, so it serves only StickerViewModel requests.
 */
package com.drarezo.sticker.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.drarezo.sticker.database.StickerRepository

class StickerViewModelFactory(private val repository: StickerRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return StickerViewModel(repository) as T
    }
}
