/*
 * Prunes a favorite-list response in place before subscribers see it, removing entries whose
 * favoriteSubtype is not in Favorites.favoriteSubTypes or whose content fails to parse through
 * serial().
 */
package com.drarezo.favorites

import com.drarezo.http.result.Result
import com.drarezo.im.api.model.IMMessage
import io.reactivex.functions.Consumer

object FavoriteListFilter : Consumer<Result<Page>> {
    @Throws(Exception::class)
    override fun accept(result: Result<Page>) {
        removeNonFavorites(result)
    }

    // Drops favorites of unsupported subtypes and those whose content fails to parse
    private fun removeNonFavorites(result: Result<Page>) {
        // A null data or list leaves the result untouched.
        if (result.getData() == null || result.getData().list == null) return
        val iterator = result.getData().list.iterator()
        while (iterator.hasNext()) {
            val bean = iterator.next()
            val containSubType = Favorites.favoriteSubTypes.any {
                it.value == bean.favoriteSubtype
            }
            if (containSubType) {
                try {
                    val favoriteSubtype = bean.serial()
                    // IMMessage content must also parse through its own serial(), so a throw at
                    // either level removes the entry.
                    if (favoriteSubtype is IMMessage) {
                        favoriteSubtype.serial()
                    }
                } catch (throwable: Throwable) {
                    // Removal goes through the iterator so the list can change while it is being
                    // walked.
                    iterator.remove()
                }

            } else {
                iterator.remove()
            }
        }
    }
}
