/*
 * Shows an advertising banner on the workplace, first from an encrypted cache kept per user and
 * then from the home-page request, which also rewrites that cache. initCard builds the banner once
 * and feeds both sources through loadAds. Each source reports the card as loaded when it completes
 * or fails, so the listener can be called twice. loadAds keeps only adverts whose time window
 * contains the current time, and buildBannerItems turns each advert's media into banner pages.
 * Taps open either an app-store identifier or a web URL, depending on the page's type.
 */
package com.drarezo.app.card;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.muc.api.MucSdk;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.MMKVExtension;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.map.sdk.model.AdPage;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.out.css.R;
import com.branoro.widget.banner.BannerViewOne;
import com.branoro.widget.banner.BannerViewOneAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.workplace.card.AdPageResultToken;
import app.workplace.card.BaseCard;
import app.workplace.card.CardHost;
import app.workplace.card.CardLoadListener;
import app.config.rx.transformer.BindingTransformer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NBSInstrumented
public class WPlaceBannerCard extends BaseCard {
    @BindView(R.id.banner)
    public BannerViewOne bv_main;
    public BannerViewOneAdapter bannerAdapter;
    @BindView(R.id.banner_layout)
    public View banner_layout;
    @BindView(com.branoro.wrap.R.id.indicator)
    public LinearLayout ll_bv_guide;

    public WPlaceBannerCard(CardHost host, ModuleInfo moduleInfo, CardLoadListener listener) {
        super(host, moduleInfo, listener);
    }

    @Override
    public void initCard() {
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(com.branoro.connect.R.layout.p_workplace_card_banner, null);
            ButterKnife.bind(this, view);

            bv_main.initial(10000);
            bv_main.setOvalLayout(ll_bv_guide, com.branoro.connect.R.layout.view_banner_item, com.branoro.connect.R.id.banner_item_v, com.branoro.connect.R.drawable.banner_focused_bg, com.branoro.connect.R.drawable.banner_normal_bg);

            this.bannerAdapter = new BannerViewOneAdapter(null);

            // Banner items reuse fields: title holds the media link, link the advert title and
            // sortOrder the media type, as set in buildBannerItems. Type 2 opens title as an
            // app-store identifier with subtitle as extra, and any other type opens title as a web
            // URL with link as the page title. Items with an empty title do nothing.
            this.bv_main.setMyOnClickListener(clickListener -> {
                NBSActionInstrumentation.onClickEventEnter(clickListener);
                // The instrumentation exit call must run on every return path, including this
                // early return when the card has no activity.
                if (getActivity() == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                BannerViewOneAdapter.BannerItem item = null;
                if (clickListener.getTag() != null) {
                    item = (BannerViewOneAdapter.BannerItem) clickListener.getTag();
                    if (item.sortOrder == 2) {
                        if (!TextUtils.isEmpty(item.title)) {
                            WebHelper.intent(getActivity()).identifier(item.title).from(From.MAIN).userAgent(UserAgentType.AppStore).extra(item.subtitle).start();
                        }
                    } else {
                        if (!TextUtils.isEmpty(item.title)) {
                            // Falls back to a fixed page title when the advert has none; the
                            // default is also written back into the item.
                            if (TextUtils.isEmpty(item.link))
                                item.link = "广告";
                            WebHelper.intent(getActivity()).url(item.title).from(From.WEB).userAgent(UserAgentType.AppStore).title(item.link).start();
                        }
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            });
            this.bannerAdapter.attachTo(this.bv_main);

            // 先显示缓存里面的Banner
            Observable<Result<AdPage>> obAdCache =
                    Observable.fromCallable(new Callable<String>() {
                        @Override
                        public String call() throws Exception {
                            // Reads the cached result from a store opened for the current employee
                            // id. The default value is filtered out below, so nothing is shown
                            // from the cache when no entry exists.
                            return MMKVExtension.Companion.mmkvWithIDcrypt(MucSdk.empId()).getString("user_app_ad", "");
                        }
                    }).subscribeOn(Schedulers.io())
                            .filter(new Predicate<String>() {
                                @Override
                                public boolean test(String savedData) throws Exception {
                                    return !TextUtils.isEmpty(savedData);
                                }
                            }).map(new Function<String, Result<AdPage>>() {
                        @Override
                        public Result<AdPage> apply(String savedData) throws Exception {
                            // The token supplies the generic Result<AdPage> type that Gson needs
                            // to rebuild the nested data.
                            AdPageResultToken token = new AdPageResultToken(WPlaceBannerCard.this);
                            return new Gson().fromJson(savedData, token.getType());
                        }
                    });
            // Cache and network are subscribed separately and both run on io threads, so either
            // may render first, and whichever finishes later sets the items last.
            loadAds(obAdCache);

            Observable<Result<AdPage>> obAdRest = MamSdk.restClient().getHomePage()
                    .subscribeOn(Schedulers.io())
                    .compose(new BindingTransformer<Result<AdPage>>())
                    .map(new Function<Result<AdPage>, Result<AdPage>>() {
                        @Override
                        public Result<AdPage> apply(Result<AdPage> result) throws Exception {
                            // Saves each response that reaches this step as JSON, so the next
                            // start can show it from the cache before the request finishes.
                            MMKVExtension.Companion.mmkvWithIDcrypt(MucSdk.empId()).putString("user_app_ad", new Gson().toJson(result));
                            return result;
                        }
                    });
            loadAds(obAdRest);

            // Forwards banner touches to the card list, so the enclosing RecyclerView also
            // receives gestures that start on the banner.
            bv_main.setOnTouchEventDelegate(new BannerViewOne.OnTouchEventDelegate() {
                @Override
                public void onTouchEvent(MotionEvent motionEvent) {
                    RecyclerView list = (RecyclerView) host.getFragment().getView().findViewById(com.branoro.connect.R.id.card_list);
                    list.onTouchEvent(motionEvent);
                }
            });
        }
    }

    /**
     * Delivers results on the main thread. Failures are only logged, since showToast returns
     * false.
     */
    private void loadAds(Observable<Result<AdPage>> obAds) {
        obAds.observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        listener.onCardLoaded(WPlaceBannerCard.this);
                    }
                })
                .subscribe(new MapObserver<Result<AdPage>>() {
                    @Override
                    public void onFailed(Throwable throwable) {
                        MLog.e(throwable);
                    }

                    @Override
                    public void onSuccess(Result<AdPage> adPageResult) throws Exception {
                        // Items change only when display is enabled and the build flag does not
                        // hide banners; otherwise the previous items stay.
                        if (adPageResult.getData().isAdDisplay() && !BuildConfigHelper.fDefaultHideAppBanner()) {
                            List<AdPage.Advertisement> advList = new ArrayList<AdPage.Advertisement>();

                            long nowTime = System.currentTimeMillis();
                            for (AdPage.Advertisement advertisement : adPageResult.getData().getAdList()) {
                                try {
                                    // Keeps an advert only when now lies strictly between its
                                    // start and end times in milliseconds. For example, start 1000
                                    // and end 2000 keep it only for times 1001 to 1999. An advert
                                    // whose times fail to parse is skipped.
                                    if (nowTime > Long.parseLong(advertisement.getStartTime()) && nowTime < Long.parseLong(advertisement.getEndTime())) {
                                        advList.add(advertisement);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            updateAdvertisements(advList);
                        }
                    }

                    @Override
                    public boolean showToast(Throwable throwable) {
                        return false;
                    }
                });
    }

    private void updateAdvertisements(List<AdPage.Advertisement> advertisements) {
        List<BannerViewOneAdapter.BannerItem> bannerItems = buildBannerItems(advertisements);
        bannerAdapter.setItems(bannerItems);
    }

    /**
     * Produces one item per media rather than per advert, so an advert with three media yields
     * three pages sharing the advert's title. Null input gives an empty list.
     */
    private List<BannerViewOneAdapter.BannerItem> buildBannerItems(List<AdPage.Advertisement> adverts) {
        List<BannerViewOneAdapter.BannerItem> items = new ArrayList<>();
        if (null == adverts) {
            return items;
        }
        for (AdPage.Advertisement advert : adverts) {
            for (AdPage.Media media : advert.getMedias()) {
                BannerViewOneAdapter.BannerItem item = new BannerViewOneAdapter.BannerItem();
                item.imageUrl = media.getUrl();
                item.title = media.getLink();
                item.sortOrder = media.getType();
                item.link = advert.getTitle();
                items.add(item);
            }
        }
        return items;
    }

    @NonNull
    private BannerViewOneAdapter.BannerItem defaultBannerStyle() {
        BannerViewOneAdapter.BannerItem item = new BannerViewOneAdapter.BannerItem();
        item.scaleType = ImageView.ScaleType.CENTER_INSIDE;
        item.backgroundRes = com.branoro.connect.R.drawable.p_app_default_app_banner;
        return item;
    }

    @Override
    public boolean hasBanners() {
        // True only once the adapter holds at least one item.
        return this.bannerAdapter != null && this.bannerAdapter.getCount() > 0;
    }

    @NotNull
    @Override
    public View getView() {
        return view;
    }

    @Nullable
    @Override
    public String name() {
        return moduleInfo.getName();
    }
}
