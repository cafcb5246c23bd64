/*
 * Shows the provider's loading dialog when a subscription starts; provider must implement
 * ITipsDialog or the cast throws ClassCastException.
 */
package com.drarezo.favorites

import com.drarezo.base.ITipsDialog
import app.display.CardProvider
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class LoadingConsumer(private val provider: CardProvider) : Consumer<Disposable> {
    @Throws(Exception::class)
    override fun accept(disposable: Disposable) {
        showLoadingDialog(disposable)
    }

    private fun showLoadingDialog(d: Disposable?) {
        (provider as ITipsDialog).showLoading()
    }
}
