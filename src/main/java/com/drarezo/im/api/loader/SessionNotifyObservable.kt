/*
 * Offers a bare change signal as an Observable: subscribing stores a Listener for that observer,
 * and each notifyChange makes it emit an item while not disposed. Calling notifyChange before any
 * subscription fails on the unset listener.
 */
package com.drarezo.im.api.loader

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

open class SessionNotifyObservable : Observable<Any>() {
    private lateinit var listener: Listener

    fun notifyChange() {
        listener.onAction()
    }

    override fun subscribeActual(observer: Observer<in Any>?) {
        listener = Listener(observer)
        observer?.onSubscribe(listener);
    }

    class Listener(var observer: Observer<in Any>?) : Disposable {
        private val unsubscribed = AtomicBoolean(false)
        override fun dispose() {
            unsubscribed.compareAndSet(false, true)
        }

        override fun isDisposed(): Boolean {
            //是否已取消订阅
            return unsubscribed.get()
        }

        /**
         * The emitted item is the Listener itself. It carries no data and only marks that
         * something changed.
         */
        fun onAction() {
            if (!isDisposed) {
                //只有在未取消订阅的状态下，才继续把数据传递给观察者
                observer?.onNext(this)
            }
        }
    }
}
