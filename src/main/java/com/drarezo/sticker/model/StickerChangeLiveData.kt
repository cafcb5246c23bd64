/*
 * Starts with both flags false; postChange may be called off the main thread, delivering there
 * later.
 */
package com.drarezo.sticker.model

import androidx.lifecycle.LiveData

class StickerChangeLiveData : LiveData<StickerChange>() {
    init {
        value = StickerChange()
    }

    fun postChange (change:StickerChange){
        postValue(change)
    }


}
