/*
 * Turns notifyChange calls into an Observable stream of LoaderInfo values holding a filter type
 * and aid type. Subscribing stores a Listener for that observer, and each later notifyChange
 * passes through it while it is not disposed.
 */
package com.drarezo.im.api.loader

import com.drarezo.im.api.type.SessionFilterType
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

class SessionDirectObservable : Observable<SessionDirectObservable.LoaderInfo>() {
    private lateinit var listener: Listener

    fun notifyChange(filterType: SessionFilterType, aidType: Int) {
        listener.onAction(LoaderInfo(filterType, aidType))
    }

    override fun subscribeActual(observer: Observer<in LoaderInfo>?) {
        // Each subscription replaces the held Listener, so only the latest observer gets items.
        // Calling notifyChange before any subscription fails on the unset lateinit.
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

    class LoaderInfo(var filterType: SessionFilterType, var aidType: Int)

}
