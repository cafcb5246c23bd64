/*
 * Shows a workplace screen of module cards and keeps per-module task-count badges up to date.
 * handleData reads every module from ModuleDao on the io scheduler, turns them into banner,
 * app-grid and empty cards, and hands the sorted list to the CardScaffold, then calls
 * getTaskCount. getTaskCount loads the favorite modules, or one module by identifier, and fetches
 * each module's count from its taskCountUrl through TaskCountTransformer. It saves each count with
 * updateBadgeCount, then pushes the per-module map to the scaffold and the sum to the fragment's
 * badge. EventBus events, onResume and visibility changes start these two pipelines, and
 * mShouldDoRefreshData holds back a rebuild while the fragment is not resumed.
 */
package com.drarezo.app.workplace

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.badge.getBadge
import app.display.StatusBarHelper
import app.workplace.card.Card
import app.workplace.card.DataCard
import app.workplace.card.EmptyCard

import com.drarezo.app.card.AppGridCardView
import com.drarezo.app.card.BannerCardView
import com.drarezo.app.card.CardScaffold
import com.drarezo.base.annotation.McAspect
import com.drarezo.http.result.Result
import com.drarezo.http.rx.McObserver
import com.drarezo.log.MLog
import com.drarezo.mam.MamSdk
import com.drarezo.muc.api.MucSdk
import com.drarezo.search.V5SearchActivity
import com.drarezo.util.ResUtils
import com.branoro.connect.R
import com.branoro.events.RefreshModuleTaskCountEvent
import com.branoro.fragment.McLazyFragment
import com.branoro.map.sdk.bean.ModuleBean
import com.branoro.map.sdk.database.dao.ModuleDao
import com.branoro.map.sdk.event.MdEvent
import com.branoro.map.sdk.event.RefreshModuleProgressEvent
import com.branoro.map.sdk.model.ModuleInfo

import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Comparator
import java.util.HashMap
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class WorkplaceFragmentV5 : McLazyFragment() {
    /**
     * Set when a RefreshModuleEvent arrives while the fragment is not resumed, so that onResume
     * runs handleData.
     */
    private var mShouldDoRefreshData = false
    /**
     * Makes handleData call ModuleBean.fixState only on its first run; it is cleared inside the io
     * callable right after that call.
     */
    private var fixState = true

    @McAspect
    private fun getTaskCountUrl(url: String, ext: String): String {
        return url + ext + "accessToken=" + MucSdk.accessToken()
    }

    /**
     * A null or empty identifier loads all favorites, and any other value loads that single
     * module. Modules without a taskCountUrl are dropped and failed requests are logged and
     * skipped, so toList holds only the modules whose count came back.
     */
    private fun getTaskCount(identifier: String? = null) {
        @Suppress("LocalVariableName")
        val _this = this
        Observable
            .fromCallable {
                if (TextUtils.isEmpty(identifier)) {
                    ModuleDao.getInstance(context!!).queryForFavorite()
                } else {
                    // Wraps the single module in a list so that both branches feed the same
                    // ModuleListFlattener.
                    arrayOf(ModuleDao.getInstance(context!!).queryForIdentifier(identifier)).toList()
                }
            }
            .subscribeOn(Schedulers.io())
            .concatMap(ModuleListFlattener)
            .compose(TaskCountTransformer())// 更新数字
            .doOnNext(Consumer { moduleInfo: ModuleInfo ->
                ModuleDao.getInstance(context!!).updateBadgeCount(moduleInfo.identifier, moduleInfo.taskCount)
            })
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .toList()
            .subscribe(Consumer { moduleInfoList ->
                val taskCountMap = HashMap<String, Int>()
                // sumBy fills taskCountMap as a side effect while it totals the counts; counts a=2
                // and b=3 give the map {a=2, b=3} and a total of 5.
                val totalTaskCount = moduleInfoList.sumBy {
                    taskCountMap[it.identifier] = it.taskCount
                    it.taskCount
                }

                requireView().findViewById<CardScaffold>(R.id.scaffold)?.updateBadge(taskCountMap)
                // Sets the fragment's own badge to the sum of the counts in this batch.
                _this.getBadge()?.setBadgeNumber(totalTaskCount)
            }, ErrorLogger)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        layoutInflater.inflate(R.layout.p_app_fragment_workplace_v5, container, false)

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        super.doOnViewCreated(view, savedInstanceState)

        // Inserts a status bar view at index 0 so it sits above the content. API 21 and 22 get a
        // gray bar of rgb(189,189,189); other levels get -0x1, which is opaque white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                (view as ViewGroup).addView(
                    StatusBarHelper.createStatusBarView(activity, Color.rgb(189, 189, 189)),
                    0
                );
            } else {
                (view as ViewGroup).addView(StatusBarHelper.createStatusBarView(activity, -0x1), 0);
            }
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setColorSchemeColors(
            ResUtils.getAttrColor(
                view.context,
                com.exmidea.R.attr.colorPrimary
            )
        )
        // A pull-to-refresh only calls fetchData, and the spinner is switched off in handleData's
        // onFinal.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    fetchData()
                }
            })

        // throttleFirst drops further taps within one second of an accepted tap, so the search
        // screen is not opened twice.
        RxView.clicks(requireView().findViewById<ImageView>(R.id.btn_more))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(Consumer {
                V5SearchActivity.IntentBuilder(context)
                    .withTabPosition(6)
                    .start()
            })
        // Loads the badges as soon as the view exists, before any cards are built.
        getTaskCount()
    }

    override fun fetchData() {
        // Only asks ModuleBean to load widgets; the cards on this screen are rebuilt by
        // handleData.
        ModuleBean.getInstance(context).getWidgetsWithCardInfo()
    }

    private fun handleData() {
        @Suppress("LocalVariableName")
        val _this = this
        // Returns early when the fragment is detached, because McObserver below needs a context.
        val context = this.context ?: return
        Observable
            .fromCallable {
                if (fixState) {
                    ModuleBean.getInstance(_this.context!!).fixState()
                    fixState = false
                }
                ModuleDao.getInstance(_this.context!!).queryAll()
            }
            .map(Function<List<ModuleInfo>, ArrayList<Card>> { moduleList ->
                val cards = ArrayList<Card>()
                val favList = ArrayList<ModuleInfo>()
                val cardList = ArrayList<ModuleInfo>()
                var gridCard: AppGridCardView? = null
                // The order of the branches matters. The two fixed identifiers win over the flags,
                // a fav card counts both as a card and as a favorite, and a module that matches no
                // branch is ignored. If more than one app module exists, the last one becomes
                // gridCard.
                moduleList.forEach { module ->
                    when {
                        module.identifier == "com.drarezo.native.ad" -> cards.add(BannerCardView(_this, module))
                        module.identifier == "com.drarezo.native.app" -> {
                            gridCard = AppGridCardView(_this, module).apply { cards.add(this) }
                        }
                        module.isFavCard -> {
                            cardList.add(module)
                            favList.add(module)
                        }
                        module.isFavorite -> favList.add(module)
                    }
                }
                // With no app module the favorite list goes nowhere; otherwise it is sorted by
                // descending seq and then given to the grid.
                gridCard?.apply {
                    if (favList.size > 1) {
                        favList.sortWith(ModuleSeqComparator)
                    }
                }?.setData(favList)

                // cardList is used only to test for emptiness: EmptyCard is added when no module
                // is a fav card.
                if (cardList.isEmpty()) {
                    cards.add(EmptyCard(_this))
                }
                // sortDescending uses Card's natural ordering, with the largest card first.
                cards.sortDescending()
                cards
            })
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : McObserver<ArrayList<Card>>(context) {
                override fun onSuccess(cards: ArrayList<Card>) {
                    requireView().findViewById<CardScaffold>(R.id.scaffold)?.setData(cards)
                    // Badges are reloaded after setData so that updateBadge applies to the new
                    // cards.
                    getTaskCount()
                }

                override fun onFailed(e: Throwable) {
                    MLog.e(e)
                }

                // errors are only logged in onFailed, nothing is reported
                override fun report(context: Context, e: Throwable) {
                }

                // Clears the pull-to-refresh indicator once the pipeline ends.
                override fun onFinal() {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MdEvent.RefreshModuleEvent) {
        // Rebuilds at once only while the fragment is resumed; otherwise the flag defers the
        // rebuild to onResume.
        if (isResumed()) {
            handleData()
        } else {
            mShouldDoRefreshData = true
        }
    }

    override fun onResume() {
        super.onResume()
        if (mShouldDoRefreshData) {
            handleData()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reloads the badges each time the fragment becomes visible again after its first load.
        if (isVisibleToUser && !isFirstLoad) {
            getTaskCount()
        }
        view?.findViewById<CardScaffold>(R.id.scaffold)?.setUserVisibleHint(isVisibleToUser)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshModuleProgressEvent) {
        // Only STATE_INSTALLED updates the scaffold; every other progress state is ignored.
        when (event.state) {
            ModuleInfo.STATE_INSTALLED -> requireView().findViewById<CardScaffold>(R.id.scaffold)?.apply {
                DataCard.DataCardDefaults.updateModule2(this, event.moduleInfo)
            }
            else -> {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshModuleTaskCountEvent) {
        // Reloads the count of just the module named in the event.
        getTaskCount(event.identifier)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * This is an inner class because it calls the fragment's getTaskCountUrl.
     */
    inner class TaskCountTransformer : ObservableTransformer<ModuleInfo, ModuleInfo> {
        override fun apply(upstream: Observable<ModuleInfo>) = upstream.filter(HasTaskCountUrlFilter)
            .flatMap(Function<ModuleInfo, ObservableSource<out ModuleInfo>> { moduleInfo ->
                val url = moduleInfo.taskCountUrl

                // A url that already has a query, such as one ending in ?a=1, gets "&" before
                // accessToken; otherwise it gets "?".
                val ext = if (url.contains("?")) "&" else "?"

                MamSdk.restClient().getFromUrl(getTaskCountUrl(moduleInfo.taskCountUrl, ext))
                    .filter(TaskCountResultFilter)
                    .map(TaskCountMapper(moduleInfo))
                    .doOnError(ErrorLogger)
                    .onErrorResumeNext(Observable.empty<ModuleInfo>())
            })
    }

    private object HasTaskCountUrlFilter: Predicate<ModuleInfo>{
        override fun test(info: ModuleInfo): Boolean {
            return !TextUtils.isEmpty(info.taskCountUrl)
        }

    }

    private object TaskCountResultFilter: Predicate<Result<Any>> {
        override fun test(result: Result<Any>): Boolean {
            MLog.i("GetTaskCount:$result")
            // Accepts a result when its success flag is set or its code is 1 or 0, and logs every
            // result it tests.
            return result.isSuccess || result.code == 1 || 0 == result.code
        }
    }

    private class TaskCountMapper(internal val moduleInfo: ModuleInfo): Function<Result<Any>, ModuleInfo> {

        override fun apply(result: Result<Any>): ModuleInfo {
            // Parses the result's string form as JSON and reads data.count, falling back to
            // data.data. optInt gives 0 when the key holds no number, and {"data":{"data":4}}
            // yields 4. The same ModuleInfo is changed and returned.
            val data = JSONObject(result.toString()).getJSONObject("data")
            val count = if (data.has("count")) {
                data.optInt("count")
            } else {
                data.optInt("data")
            }
            moduleInfo.taskCount = count
            return moduleInfo
        }

    }

    private object ModuleSeqComparator: Comparator<ModuleInfo> {
        /**
         * The arguments are swapped so that higher seq values come first; seq 5, 2 and 9 are
         * ordered 9, 5, 2.
         */
        override fun compare(o1: ModuleInfo, o2: ModuleInfo) = compareValues(o2.seq, o1.seq)
    }

    /**
     * Shared error sink for both pipelines; it only writes the throwable to MLog.
     */
    private object ErrorLogger: Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            MLog.e(throwable)
        }

    }

    private object ModuleListFlattener: Function<List<ModuleInfo>, ObservableSource<out ModuleInfo>> {
        /**
         * Emits each module separately, so under concatMap they flow in the DAO's order.
         */
        override fun apply(moduleInfoList: List<ModuleInfo>): ObservableSource<out ModuleInfo> {
            return Observable.fromIterable(moduleInfoList)
        }

    }
}
