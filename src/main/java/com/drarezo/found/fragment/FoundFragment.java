/*
 * Hosts the find tab. It shows a stored setting first, then fetches the current one from the
 * server, and, depending on the setting's style, swaps either a menu-list child or a web-page
 * child into fl_fragment. fetchData runs loadCache before loadFindSettingMam, so a cached setting
 * appears at once and a fresh result replaces it; both paths go through update. The network fetch
 * repeats for a username until it succeeds, which is tracked in
 * ConnectApplication.firstFindSettingHasLoaded. A sticky count event sets this tab's badge.
 */
package com.drarezo.found.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.R;

import com.google.gson.Gson;
import com.drarezo.base.LazyFragment;
import com.drarezo.http.result.Result;
import com.drarezo.im.api.MIMClient;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.widget.badge.Badge;
import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.event.FoundCountEvent;
import com.branoro.map.sdk.rest.result.FoundSetting;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.utils.FragmentUtil;

import app.aspect.TipsDisplay;
import app.display.StatusBarHelper;
import app.update.TabFragmentBinder;
import app.config.rx.transformer.BindingTransformer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Found界面
 *
 */

public class FoundFragment extends LazyFragment implements TipsDisplay{
    @BindView(R.id.title)
    public TextView text1;
    @BindView(com.branoro.wrap.R.id.toolbar)
    public Toolbar toolbar;
    public FoundListFragment foundListFragment;
    public FoundWebFragment foundWebFragment;
    public static final int FOUND_MODE_NONE = 0;
    public static final int FOUND_MODE_LIST = 1;
    public static final int FOUND_MODE_WEB = 2;
    /**
     * Chooses which child getCurFragment returns. It stays NONE until update picks a style.
     */
    public int foundMode = FOUND_MODE_NONE;
    /**
     * Stores the setting as Gson JSON under user_found_cache, where loadCache reads it back.
     */
    private void cache(FoundSetting foundSetting){
        Gson gson = new Gson();
        ConfigBean.getInstance().config("user_found_cache",gson.toJson(foundSetting));
    }
    private void loadCache(){
        String json = ConfigBean.getInstance().get("user_found_cache");
        // If nothing is stored (null or empty), the view is left as it is until the network result
        // arrives.
        if(!TextUtils.isEmpty(json)){
            Gson gson = new Gson();
            FoundSetting foundSetting = gson.fromJson(json,FoundSetting.class);
            MLog.i("loadCache :"+new Gson().toJson(foundSetting));
            update(foundSetting);
        }
    }

    @Override
    public void fetchData() {
        loadCache();
        loadFindSettingMam();
    }
    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.branoro.connect.R.layout.fragment_found,container,false);
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void doOnViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.doOnViewCreated(view, savedInstanceState);
        // On KITKAT and later, a view from StatusBarHelper is inserted at index 0 of the toolbar's
        // parent, placing it before the toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //沉浸式标题栏
            ((ViewGroup) toolbar.getParent()).
                            addView(StatusBarHelper.createStatusView(getActivity(), -1),
                            0);
        }
        text1.setText(com.branoro.wrap.R.string.found);
    }

    /**
     * 拉取发现的配置信息
     */
    public void loadFindSettingMam() {
        Boolean hasLoaded = ConnectApplication.firstFindSettingHasLoaded.get(MIMClient.getUsername());
        // null means this username has never loaded, and false also triggers a fetch. Once the
        // flag is true, later calls skip the request and show only the cache.
        if(hasLoaded==null || ! hasLoaded) {
            // The request runs on the io scheduler and the result is delivered on the main thread,
            // because update changes views.
            MamSdk.restClient().getFindSetting()
                    .subscribeOn(Schedulers.io())
                    .compose(new BindingTransformer<Result<FoundSetting>>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MapObserver<Result<FoundSetting>>() {
                        @Override
                        public void onSuccess(final Result<FoundSetting> foundSettingResult) throws Exception {
                            if (foundSettingResult == null) {
                                return;
                            }
                            // Only a successful result with data is cached, shown and marked as
                            // loaded. Anything else is logged and the flag stays unset, so the
                            // next fetchData tries again.
                            if (foundSettingResult.isSuccess() && foundSettingResult.getData() != null) {
                                cache(foundSettingResult.getData());
                                update(foundSettingResult.getData());
                                ConnectApplication.firstFindSettingHasLoaded.put(MIMClient.getUsername(), true);
                            } else {
                                MLog.e(foundSettingResult.getMsg());
                            }
                        }

                        @Override
                        public boolean showToast(Throwable e) {
                            // Returns false for every error, and onFailed only logs it, so the tab
                            // keeps whatever setting it already shows.
                            return false;
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            MLog.e(e);
                        }
                    });
        }
    }


    /**
     * Style "1", or a null or empty menu list, selects the list child; style "2" with menus
     * selects the web child, loaded with the first menu's link. The empty-list check comes first,
     * so style "2" with no menus falls into list mode and get(0) is never reached on an empty
     * list. Children are created once and reused, so the cached update and the network update
     * share the same instance.
     */
    public void update(FoundSetting findSetting) {
        // A null setting returns before the toolbar is hidden or any child is swapped.
        if (findSetting == null) {
            return;
        }
        try {
            toolbar.setVisibility(View.GONE);
            if (TextUtils.equals(findSetting.getFindStyle(), "1") || findSetting.getFindMenuList() == null || findSetting.getFindMenuList().isEmpty()) {
                foundMode = FOUND_MODE_LIST;
                if (null == foundListFragment) {
                    foundListFragment = new FoundListFragment();
                }
                foundListFragment.update(findSetting);
            } else if (TextUtils.equals(findSetting.getFindStyle(), "2")) {
                foundMode = FOUND_MODE_WEB;
                if (null == foundWebFragment) {
                    foundWebFragment = new FoundWebFragment();
                }
                String foundUrl = findSetting.getFindMenuList().get(0).getHrefContent();
                foundWebFragment.initByUrl(foundUrl);
            }
        } catch (Exception e) {
            // An exception is only printed, and the swap below still runs with whatever mode was
            // set before it.
            e.printStackTrace();
        }
        FragmentUtil.replaceFragment(getChildFragmentManager(), getCurFragment(), com.branoro.connect.R.id.fl_fragment);

    }


    /**
     * Because the subscription is sticky, the last posted count still arrives if this fragment
     * subscribes after the post. It runs on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(FoundCountEvent event) {
        Badge badge = TabFragmentBinder.getBadge(this);
        // If no badge is bound to this tab, the count is dropped.
        if (badge != null) {
            badge.setBadgeNumber(event.getCount());
        }
    }

    /**
     * FOUND_MODE_NONE or any unknown mode returns null.
     */
    public Fragment getCurFragment() {
        switch (foundMode) {
            case FOUND_MODE_LIST:
                return foundListFragment;
            case FOUND_MODE_WEB:
                return foundWebFragment;
        }
        return null;
    }

    @Override
    public void showTips(boolean show) {
        // Forwards only when the current child implements TipsDisplay. A null child fails
        // instanceof, so nothing happens before a mode is chosen.
        if(getCurFragment() instanceof TipsDisplay) {
            ((TipsDisplay)getCurFragment()).showTips(show);
        }
    }
}
