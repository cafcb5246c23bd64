/*
 * Queries the sessions for the builder's filter and aid type off the main thread, decorates each
 * one, and hands the list to the builder's loader listener on the main thread. Before delivery,
 * each session that has a message and whose stored language differs from the current locale
 * language is passed to the first registered SessionUpdateListener. Failures are only logged.
 */
package com.drarezo.im.api.loader

import android.annotation.SuppressLint
import app.im.manager.AndroidManagerAccessor
import app.im.manager.LogManagerAccessor
import com.drarezo.im.api.listener.SessionUpdateListener
import com.drarezo.im.api.model.IMSession
import com.drarezo.im.api.type.SessionFilterType
import com.drarezo.im.core.ImListeners
import com.drarezo.im.database.ImSQLiteOpenHelper
import com.drarezo.util.LocaleHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

open class SessionDirectUpdate(var builder: SessionLoader.Builder) : BaseLoader {
    var disposable: Disposable? = null
    private fun loadList(): List<IMSession> {
        val query = SessionQuery.createQuery(builder.filterType, builder.aidType)
        val list = ImSQLiteOpenHelper.getHelper().sessionDao.query(query)
        list.forEach {
            SessionQuery.decorate(it)
        }
        return list
    }

    @SuppressLint("CheckResult")
    override fun load() {
        // The query runs on the builder's scheduler when one was given, otherwise on the
        // accessor's io scheduler. Each call replaces the stored disposable.
        disposable = Observable.fromCallable { loadList() }
                .subscribeOn(builder.scheduler ?: AndroidManagerAccessor.getAndroidManager().io())
                .doOnNext {
                    // The cast is nullable, so if no SessionUpdateListener is registered, no update
                    // is sent and the list is still delivered.
                    val listener = ImListeners.getInstance().getListeners(SessionUpdateListener::class.java).firstOrNull() as? SessionUpdateListener
                    val localLanguage = LocaleHelper.getLanguage(builder.context)
                    it.forEach { session ->
                        //会话记录的语言与当前语言不一致时通知更新
                        val language = session.extraMap[java.util.Locale::class.java.simpleName]
                        if (localLanguage != language) {
                            if (session.message != null) {
                                listener?.update(session, session.message)
                            }
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    builder.loaderListener.onFinished(0, it)
                }, LoadErrorConsumer)
    }

    override fun release() {
        disposable?.dispose()
    }

    private object LoadErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            LogManagerAccessor.getLogManager().d(t.message)
        }
    }

    override fun load(filterType: SessionFilterType) {
        // The new filter is written into the shared builder, so later no-argument load calls keep
        // using it.
        builder.filterType = filterType
        load()
    }
}
