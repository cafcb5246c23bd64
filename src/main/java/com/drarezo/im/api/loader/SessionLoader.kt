/*
 * Builds a session loader from a fluent Builder and ties it to a Lifecycle: build registers the
 * loader as an observer, and init delivers any preloaded list once. Init then picks a cursor-based
 * or direct loader according to cursorLoaderMode. Every ON_START reloads through that loader, and
 * ON_DESTROY removes it from ImSessionCore and releases it. The preloaded list lives in the
 * companion, so all instances share it.
 */
package com.drarezo.im.api.loader

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.im.database.ImUserHelperAccess
import com.drarezo.im.api.listener.SessionLoaderListener
import com.drarezo.im.api.model.IMSession
import com.drarezo.im.api.type.SessionFilterType
import com.drarezo.im.core.ImSessionCore
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import io.reactivex.Scheduler

/**
 * 本地数据库会话Proxy
 * */
@NBSInstrumented
class SessionLoader private constructor(var builder: Builder) : LifecycleObserver {
    private var loader: BaseLoader? = null

    companion object {
        /**
         * 蓄水的全部会话，提前加载，用于加快首次运算
         * */
        private var preparedList: List<IMSession>? = null

        /**
         * Runs the query for SessionFilterType.ALL with aid type 0 on the calling thread, so
         * prepare blocks its caller until the query and decoration finish.
         */
        private fun fetchInitList(): List<IMSession> {
            val query = SessionQuery.createQuery(SessionFilterType.ALL, 0)
            val list: List<IMSession> = ImUserHelperAccess.getUserHelper().sessionDao.query(query)
            list.forEach {
                SessionQuery.decorate(it)
            }
            return list
        }

        fun builder(context: Context): Builder {
            // Only the application context is kept, not the context passed in.
            return Builder(context.applicationContext)
        }

        /**
         * 预先加载蓄水,如果不提前准备，第一次的可能会慢
         * 初始化的时候提前加载一次，提高最终加载速度
         * 可选调用
         * */
        fun prepare() {
            preparedList = fetchInitList()
        }
    }

    init {
        // Only the first loader built after prepare receives the preloaded list, and it is cleared
        // right after, so later loaders start without it. The listener must be set before build
        // whenever a list is waiting.
        preparedList?.let {
            builder.loaderListener.onPrepare(it.toList())
            preparedList = null
        }
        if (builder.cursorLoaderMode) {
            loader = SessionCursorLoader(builder)
        } else {
            loader = SessionDirectUpdate(builder)
        }
    }

    /**
     * load会话
     * */
    fun load(filterType: SessionFilterType) {
        loader?.load(filterType)
    }

    /**
     * Reloads with whatever filter the builder currently holds. filterType must have been set
     * through the builder or through load; otherwise the direct loader's read of it fails inside
     * the query and is only logged.
     */
    fun onContentChanged() {
        loader?.load()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(){
        ImSessionCore.lazyInstance.removeLoader(this)
        loader?.release()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(){

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart(){
        //每次start都刷新一次
        onContentChanged()
    }




    class Builder(var context: Context) {
        lateinit var filterType: SessionFilterType
        var aidType: Int = 0
        lateinit var loaderListener: SessionLoaderListener
        lateinit var fragment: Fragment
        var scheduler: Scheduler? = null
        var cursorLoaderMode = false
        fun useCursorLoader(fragment: Fragment): Builder {
            cursorLoaderMode = true
            this.fragment = fragment
            return this
        }

        fun listener(loaderListener: SessionLoaderListener): Builder {
            this.loaderListener = loaderListener
            return this
        }
        fun scheduler(scheduler: Scheduler?): Builder {
            this.scheduler = scheduler
            return this
        }

        fun filterType(filterType: SessionFilterType): Builder {
            this.filterType = filterType
            return this
        }

        fun aidType(aidType: Int): Builder {
            this.aidType = aidType
            return this
        }

        fun build(lifecycle: Lifecycle): SessionLoader {
            val sessionLoaderx = SessionLoader(this)
            lifecycle.addObserver(sessionLoaderx)
            return sessionLoaderx
        }
    }

}
