/*
 * Shows a carousel of advertisement banners as a workplace card. createView builds the view, keeps
 * the banner area hidden and sets up the adapter and the click handling. It must run before any
 * ads arrive, because later steps use container!!. onDetach and onRefresh start two ad sources:
 * the JSON saved in preferences and a network request whose result is saved back under the same
 * key. Both pass through subscribeAds, which keeps ads that are in their time window, then
 * showBanners, which fills the adapter and shows or hides the banner area.
 */
package com.drarezo.app.card

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.drarezo.http.result.Result
import com.drarezo.log.MLog
import com.drarezo.mam.MamSdk
import com.drarezo.muc.api.MucSdk
import com.branoro.utils.BuildConfigHelper
import com.drarezo.util.McPreferences
import com.branoro.commonui.type.From
import com.branoro.commonui.type.UserAgentType
import com.branoro.commonui.util.WebHelper
import com.branoro.connect.R
import com.branoro.map.sdk.model.AdPage
import com.branoro.map.sdk.model.ModuleInfo
import com.branoro.map.sdk.rest.result.MapObserver
import com.branoro.widget.banner.BannerViewOne
import com.branoro.widget.banner.BannerViewOneAdapter
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import app.workplace.card.BaseCard2
import app.workplace.card.Card
import app.workplace.card.CardController
import app.display.CardProvider
import app.config.rx.transformer.BindingTransformer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

class BannerCardView(provider: CardProvider, module: ModuleInfo) : BaseCard2(provider, module) {
    var adapter: BannerViewOneAdapter? = null
    /**
     * Binds to the provider's lifecycle and delivers results on the main thread, so showBanners
     * touches views on the UI thread. A failure is only logged, and the banner keeps whatever
     * state it had.
     */
    private fun subscribeAds(source: Observable<Result<AdPage>>) {
        source.compose<Result<AdPage>>(provider.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : MapObserver<Result<AdPage>>() {
            override fun onFailed(e: Throwable) {
                MLog.e(e)
            }

            override fun onSuccess(result: Result<AdPage>) {
                val adDisplay = result.data!!.isAdDisplay
                // Returning here leaves visibility untouched, so a banner that is still hidden
                // from createView stays hidden.
                if (!adDisplay || BuildConfigHelper.fDefaultHideAppBanner()) return
                val ads = ArrayList<AdPage.Advertisement>()
                val current = System.currentTimeMillis()
                //过期广告移除
                for (ad in result.data!!.adList) {
                    // Both bounds are strict: with start 1000, end 2000 and current 1500 the ad is
                    // kept, but at current 1000 or 2000 it is dropped.
                    if ((current > ad.startTime.toLong()) && (current < ad.endTime.toLong())) {
                        ads.add(ad)
                    }
                }
                showBanners(ads)
            }
        })
    }

    /**
     * Each media becomes its own slide, so an ad with three medias yields three items. The fields
     * are stored crosswise: title holds the media link, sortOrder the media type and link the ad
     * title. The click handler reads them back that way.
     */
    private fun showBanners(ads: ArrayList<AdPage.Advertisement>) {
        val data = ArrayList<BannerViewOneAdapter.BannerItem>()
        for (ad in ads) {

            for (media in ad.medias) {
                val item = BannerViewOneAdapter.BannerItem()
                item.imageUrl = media.url
                item.title = media.link
                item.sortOrder = media.type
                item.link = ad.title
                data.add(item)
            }

        }
        // An empty list after filtering hides the whole banner layout.
        if (data.isEmpty()) {
            container!!.findViewById<View>(R.id.banner_layout).visibility = View.GONE
        } else {
            adapter?.setItems(data)
            container!!.findViewById<View>(R.id.banner_layout).visibility = View.VISIBLE
        }
    }

    /**
     * The adapter is null until createView runs, which counts as zero items and so as not visible.
     */
    override val isVisible: Boolean
        get() = adapter?.count ?: 0 > 0

    override fun createView(controller: CardController): View {
        this.controller = controller
        container = FrameLayout(provider.context)
        View.inflate(provider.context, R.layout.p_workplace_card_banner, container)
        container!!.setBackgroundColor(Color.WHITE)
        container!!.findViewById<View>(R.id.banner_layout).visibility = View.GONE
        container!!.findViewById<BannerViewOne>(R.id.banner).initial(10000)
        container!!.findViewById<BannerViewOne>(R.id.banner).setOvalLayout(container!!.findViewById<View>(R.id.indicator) as LinearLayout,
                R.layout.view_banner_item, R.id.banner_item_v,
                R.drawable.banner_focused_bg, R.drawable.banner_normal_bg)
        // The adapter starts without items; showBanners supplies them through setItems.
        adapter = BannerViewOneAdapter(null)
        container!!.findViewById<BannerViewOne>(R.id.banner).setMyOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Views with no tag are ignored.
                val tag = v!!.tag ?: return
                val item = tag as BannerViewOneAdapter.BannerItem
                // A media type of 2 opens the target through identifier() from MAIN. Any other
                // type treats title as a URL opened from WEB.
                if (item.sortOrder == 2) {
                    if (!TextUtils.isEmpty(item.title)) {
                        WebHelper.intent(provider.context).identifier(item.title).from(From.MAIN).userAgent(UserAgentType.AppStore).extra(item.subtitle).start()
                    }
                } else {
                    if (!TextUtils.isEmpty(item.title)) {
                        // A blank ad title is replaced on the item itself, so later clicks on the
                        // same slide reuse the fallback title.
                        if (TextUtils.isEmpty(item.link)) {
                            item.link = "广告"
                        }
                        WebHelper.intent(provider.context)
                                .url(item.title)
                                .from(From.WEB)
                                .userAgent(UserAgentType.AppStore)
                                .title(item.link)
                                .start()
                    }
                }
            }
        })
        adapter?.attachTo(container!!.findViewById(R.id.banner))
        return container!!
    }

    override fun equals(other: Any?): Boolean {
        // Any Card with the same id and key counts as equal, whatever its class.
        return other is Card && id() == other.id() && key() == other.key()
    }

    override fun getView(): View? {
        return container
    }

    // Shows the cached ads first, then fetches fresh ones and caches them
    override fun onDetach() {
        // Reads the saved JSON on the io scheduler. The empty default is filtered out, so the
        // parser only sees saved text.
        val parsedSource = Observable.fromCallable(CachedAdReader)
                .subscribeOn(Schedulers.io())
                .filter(NonEmptyPredicate)
                .map(AdJsonParser)
        subscribeAds(parsedSource)
        // The cacher runs before subscribeAds filters, so the whole result is saved even when
        // adDisplay is false or every ad has expired.
        val freshSource = MamSdk.restClient().homePage
                .subscribeOn(Schedulers.io())
                .compose(BindingTransformer<Result<AdPage>>())
                .map(AdResultCacher)
        subscribeAds(freshSource)
    }


    override fun onDestroy() {

    }

    /**
     * A refresh repeats the same two-source load.
     */
    override fun onRefresh() {
        onDetach()
    }

    /**
     * Saves the whole result as JSON under the key CachedAdReader reads and passes the same object
     * on unchanged.
     */
    object AdResultCacher : Function<Result<AdPage>, Result<AdPage>> {
        override fun apply(result: Result<AdPage>): Result<AdPage> {
            McPreferences.newInstance(MucSdk.empId(), 2).putString("user_app_ad", Gson().toJson(result))
            return result
        }
    }

    object AdJsonParser : Function<String, Result<AdPage>> {
        override fun apply(json: String): Result<AdPage> {
            return Gson().fromJson(json, AdResultType().type)
        }

        /**
         * The TypeToken subclass keeps the generic type, so Gson builds Result<AdPage> and not a
         * map of raw values.
         */
        private class AdResultType : TypeToken<Result<AdPage>>()
    }

    /**
     * Rejects the empty string that CachedAdReader returns when nothing has been saved yet.
     */
    object NonEmptyPredicate : Predicate<String> {
        override fun test(text: String): Boolean {
            return !TextUtils.isEmpty(text)
        }
    }

    @NBSInstrumented
    object CachedAdReader : Callable<String> {
        override fun call(): String {
            // Uses the same preferences instance arguments and key as AdResultCacher, with an
            // empty default.
            return McPreferences.newInstance(MucSdk.empId(), 2).getString("user_app_ad", "")
        }
    }
}
