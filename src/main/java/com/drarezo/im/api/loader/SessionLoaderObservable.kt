/*
 * Turns notifyChange calls into an Observable stream of LoaderInfo values, each pairing a Loader
 * with its Cursor, which may be null. Subscribing stores a Listener for that observer, and each
 * later notifyChange is forwarded while it is not disposed. No completion or error is ever
 * emitted.
 */
package com.drarezo.im.api.loader

import androidx.loader.content.Loader
import com.tencent.wcdb.Cursor
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

class SessionLoaderObservable : Observable<SessionLoaderObservable.LoaderInfo>() {
    private lateinit var listener: Listener

    fun notifyChange(loader: Loader<Cursor>, data: Cursor?) {
        listener.onAction(LoaderInfo(loader, data))
    }

    override fun subscribeActual(observer: Observer<in LoaderInfo>?) {
        // A new subscription replaces the held Listener, so only the latest observer receives
        // items.
        listener = Listener(observer)
        observer?.onSubscribe(listener);
    }

    class Listener(var observer: Observer<in LoaderInfo>?) : Disposable {
        private val unsubscribed = AtomicBoolean(false)
        override fun dispose() {
            unsubscribed.compareAndSet(false, true)
        }

        override fun isDisposed(): Boolean {
            //是否已取消订阅
            return unsubscribed.get()
        }

        fun onAction(loaderInfo: LoaderInfo) {
            if (!isDisposed) {
                //只有在未取消订阅的状态下，才继续把数据传递给观察者
                observer?.onNext(loaderInfo)
            }
        }
    }

    class LoaderInfo(var loader: Loader<Cursor>, var data:Cursor?)

}
