/*
 * Card that renders a Weex bundle from the app's external files directory. It installs or updates
 * the module first when the bundle file is missing, ModuleBean does not report the module as
 * existing, or the module is updatable. onViewCreated creates one WXSDKInstance and starts an Rx
 * load guarded by mLock. Success renders the file; failure or a missing file shows the empty
 * layout. Host lifecycle events are forwarded to the instance, onDestroy tears everything down so
 * a later onViewCreated starts fresh, and onBind swaps modules only when identifier, buildNo or
 * name differ.
 */
package com.drarezo.app.card

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.view.View

import com.drarezo.base.McLifecycleProvider
import com.drarezo.http.rx.McObserver
import com.drarezo.log.MLog
import com.branoro.map.sdk.bean.ModuleBean
import com.branoro.map.sdk.core.ModuleUpdateListener
import com.branoro.map.sdk.model.ModuleInfo
import com.taobao.weex.IWXRenderListener
import com.taobao.weex.RenderContainer
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.common.WXRenderStrategy

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

class WeexCardView(provider: McLifecycleProvider, module: ModuleInfo) : AbsCardView(provider, module), LifecycleObserver {
    private var observer: McObserver<ModuleInfo>? = null
    private var mWXSDKInstance: WXSDKInstance? = null
    /**
     * Set when a load ends without content, so hasRendered reports true even though Weex never
     * finished.
     */
    private var tryRenderButFailed = false
    internal var mModuleUpdateListener: ModuleUpdateListener? = null
    /**
     * True while a load is in flight; onFinal or onDestroy clears it.
     */
    private var mLock = AtomicBoolean(false)

    init {
        // Registers the lifecycle-annotated methods below with the host lifecycle.
        provider.lifecycle.addObserver(this)
    }

    fun path(): String {
        // The bundle lives at the external files path plus /www/, the identifier and
        // /card/index.js. getExternalFilesDir can return null when external storage is
        // unavailable, and !! then throws.
        return provider.context.getExternalFilesDir(null)!!.path + "/www/" + identifier() + "/card/index.js"
    }

    fun hasRendered(): Boolean {
        // Elvis binds tighter than ||, so this reads as (mEnd, or false when there is no instance)
        // || tryRenderButFailed.
        return mWXSDKInstance?.mEnd ?: false || tryRenderButFailed
    }

    override fun onViewCreated() {
        // The instance and its render listener are built once; onDestroy nulls the instance, so
        // the next call builds a new one.
        if (mWXSDKInstance == null) {
            mWXSDKInstance = WXSDKInstance(provider.context)
            mWXSDKInstance?.onActivityCreate()
            mWXSDKInstance?.registerRenderListener(object : IWXRenderListener {
                override fun onViewCreated(instance: WXSDKInstance?, view: View?) {
                    MLog.i("weex onViewCreated : width:" + view?.width + ",height:" + view?.height)
                    var renderContainer: RenderContainer
                    // drop any previously rendered weex view before adding the new one
                    container!!.apply {
                        for (i in 0..childCount) {
                            val child = getChildAt(i)
                            if (child is RenderContainer) {
                                renderContainer = child
                                removeView(renderContainer)
                            }
                        }
                    }
                    addView(view)
                    // Hides the empty layout once Weex has produced a view.
                    emptyLayout?.visibility = View.GONE
                }

                override fun onRenderSuccess(instance: WXSDKInstance?, width: Int, height: Int) {
                    MLog.i("weex onRenderSuccess : width:$width,height:$height")
                }

                override fun onRefreshSuccess(instance: WXSDKInstance?, width: Int, height: Int) {
                    MLog.i("weex onRefreshSuccess : width:$width,height:$height")
                }

                override fun onException(instance: WXSDKInstance?, errCode: String?, msg: String?) {
                    MLog.d("weex-->error:$msg")
                }
            })
        }
        // A call made while a load is still running returns here, so only one subscription drives
        // rendering at a time.
        if (mLock.get()) {
            return
        }
        mLock.set(true)
        observer = object : McObserver<ModuleInfo>(provider.context) {
            override fun report(context: Context?, e: Throwable?) {

            }

            override fun onSuccess(result: ModuleInfo) {
                // Renders only if the bundle exists once loading ends; otherwise the card falls
                // back to the empty state.
                if (File(path()).exists()) {
                    mWXSDKInstance?.renderByUrl(identifier(), "file://${path()}", null, null, WXRenderStrategy.APPEND_ASYNC)
                } else {
                    showNoContent()
                }
            }

            override fun onFailed(e: Throwable?) {
                MLog.e(e)
                showNoContent()
            }

            fun showNoContent() {
                emptyLayout?.state = 0
                emptyLayout?.visibility = View.VISIBLE
                // Marks loading as settled, so hasRendered returns true without Weex output.
                tryRenderButFailed = true
            }

            override fun onFinal() {
                super.onFinal()
                // Releases the guard so the next onViewCreated can start another load.
                mLock.set(false)
            }
        }
        Observable.create<ModuleInfo> {
            // Fast path: the bundle is on disk, the module is known to ModuleBean and is not
            // updatable, so the current module is emitted without an install.
            if (File(path()).exists() && ModuleBean.getInstance(provider.context).isExits(module) && !module.isUpdatable) {
                it.onNext(module)
                it.onComplete()
            } else {
                MLog.i("Module card start to install:${module.identifier}")
                // The previous listener is unregistered before it is replaced, so only the newest
                // one feeds this emitter.
                mModuleUpdateListener?.unregister()
                mModuleUpdateListener = object : ModuleUpdateListener(provider.lifecycle, module) {
                    override fun onInstall(moduleInfo: ModuleInfo) {

                    }

                    override fun onProcess(moduleInfo: ModuleInfo, progress: Int) {

                    }

                    override fun onWaiting(moduleInfo: ModuleInfo) {
                    }

                    override fun onComplete(moduleInfo: ModuleInfo) {
                        it.onNext(moduleInfo)
                        it.onComplete()
                    }

                    override fun onFailed(moduleInfo: ModuleInfo, throwable: Throwable?) {
                        // A null throwable is replaced, so onError always receives a non-null
                        // error.
                        it.onError(throwable ?: NullPointerException())
                    }

                }
                // The update is requested unless the stored module is busy. If
                // getModuleByIdentifier returns null, isBusy != true holds and the update runs.
                if(ModuleBean.getInstance(provider.context).getModuleByIdentifier(module.identifier)?.isBusy != true){
                    ModuleBean.getInstance(provider.context).update(module, mModuleUpdateListener)
                }
            }
        }
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Runs when the subscription starts, before the loader emits anything.
                    emptyLayout?.state = 6
                }
                .compose(provider.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer!!)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        mWXSDKInstance?.onActivityResume()
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        mWXSDKInstance?.onActivityPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        mWXSDKInstance?.onActivityStop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun onDestroy() {
        // Detaches the render listener before the instance is destroyed.
        mWXSDKInstance?.registerRenderListener(null)
        mWXSDKInstance?.destroy()
        mWXSDKInstance = null
        mModuleUpdateListener?.unregister()
        mModuleUpdateListener = null
        // The unregistered listener can no longer end the running load, so the guard is released
        // here to let the next onViewCreated start a new one.
        mLock.set(false)
        // Reset, so hasRendered stays false until the next load settles.
        tryRenderButFailed = false
    }

    override fun seq(): Int {
        return module.cardSeq
    }

    override fun getView(): View?{
        return container
    }

    override fun onBind(data: ArrayList<ModuleInfo>) {
        // Only a different identifier, buildNo or name triggers teardown; an empty list leaves the
        // current module in place.
        if (!areItemsTheSame(data)) {
            if (!data.isEmpty()) {
                // Runs first, so the old instance and listener are dropped before module points at
                // data[0]; a later onViewCreated loads the new one.
                onDestroy()
                module = data[0]
            }
        }
    }

    override fun onRefresh() {
        // The refresh reaches the Weex page as a global event instead of a bundle reload.
        mWXSDKInstance?.fireGlobalEventCallback("mcCardRefreshEvent", null);
    }

    override fun areItemsTheSame(data: ArrayList<ModuleInfo>): Boolean {
        // An empty list counts as different, but onBind then skips the swap because there is no
        // module to take.
        if (data.isEmpty()) {
            return false
        }
        return module.identifier == data[0].identifier &&
                module.buildNo == data[0].buildNo &&
                module.name == data[0].name
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Visibility changes become appear or disappear global events for the page.
        if (isVisibleToUser) {
            mWXSDKInstance?.fireGlobalEventCallback("mcCardAppearEvent", null);
        } else {
            mWXSDKInstance?.fireGlobalEventCallback("mcCardDisappearEvent", null);
        }
    }

    override fun updateBadge(map: Map<String, Int>) {
        // Keeps the existing taskCount when the map has no entry for this identifier; for example,
        // a map holding only another module's key leaves it unchanged.
        module.taskCount = map[module.identifier] ?: module.taskCount
    }

    override fun visible(): Boolean {
        return true
    }
}
