package com.drarezo.util

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/** An event bus on Rx: post an event, observe the events of a type. */
class RxBus private constructor() {
    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun <T> toObservable(type: Class<T>): Observable<T> = bus.ofType(type)

    fun hasObservers(): Boolean = bus.hasObservers()

    companion object {
        private val DEFAULT: RxBus by lazy { RxBus() }

        fun getDefault(): RxBus = DEFAULT
    }
}
