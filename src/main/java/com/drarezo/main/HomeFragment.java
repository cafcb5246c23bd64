/*
 * Hosts the home screen's bottom tabs: the BottomNavigationView menu, inflated in onViewCreated,
 * drives a locked McViewPager through HomeTabAdapter, one page per menu item. A tap moves the
 * pager by item order, and onPageSelected checks the matching menu item and sets the activity's
 * status bar style, so both views stay in step whichever side changes first. EventBus events show
 * or hide the bar, switch tabs by menu id, and refresh a tab's badge from a background count
 * lookup. Create-view, start and resume are bracketed by NBSFragmentSession begin and end calls.
 */
package com.drarezo.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.drarezo.base.BaseActivity;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.main.event.HomeChangeTabEvent;
import com.drarezo.widget.McViewPager;
import com.drarezo.widget.badge.Badge;
import com.branoro.bean.TaskCountBean;
import com.branoro.connect.R;
import com.branoro.events.BottomBarEvent;
import com.branoro.events.UpdateTabUnreadEvent;
import com.branoro.fragment.McBaseFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.update.TabFragmentBinder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class HomeFragment extends McBaseFragment implements ViewPager.OnPageChangeListener, BottomNavigationView.OnNavigationItemSelectedListener {

    @BindView(R.id.bottom_navigation_view)
    public BottomNavigationView bottomNavigationView;

    @BindView(com.branoro.out.css.R.id.viewpager)
    public McViewPager viewpager;

    /**
     * Null until onViewCreated; getCurrentFragment, setCurrentTab and the badge event all
     * dereference it.
     */
    public HomeTabAdapter mHomeTabAdapter;

    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @NonNull
    public Fragment getCurrentFragment() {
        // Goes through the adapter's cache, so a tab not yet built is created here.
        return mHomeTabAdapter.getItem(viewpager.getCurrentItem());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View root = inflater.inflate(R.layout.app_p_home_tab_fragment, container, false);
        // Fills the two @BindView fields, which onViewCreated needs before it touches either view.
        ButterKnife.bind(this,root);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return root;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(final UpdateTabUnreadEvent event) {
        final int index = event.index;
        final String favoriteId = event.identifier;
        TaskCountBean.getTaskCount(getActivity(), favoriteId, taskCount -> {
            // A count string that is not a plain integer makes parseInt throw
            // NumberFormatException here.
            int count = Integer.parseInt(taskCount);
            // Observable.empty completes as soon as it is subscribed, and subscribeOn puts that on
            // the main thread, so doOnTerminate updates the badge view there.
            Observable.empty().subscribeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).doOnTerminate(() -> {
                Fragment fragment = mHomeTabAdapter.getItem(index);
                Badge badge = TabFragmentBinder.getBadge(fragment);
                // The fragment's badge is null when none was bound to it, and then nothing is
                // updated.
                if (badge != null)
                    badge.setBadgeNumber(count);
            }).subscribe();
        });
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        NBSActionInstrumentation.onMenuItemClickEnter(item);
        // The item's order is used as the page index, so menu orders must be 0..n-1 in page order;
        // an item with order 2 opens page 2.
        viewpager.setCurrentItem(item.getOrder());
        NBSActionInstrumentation.onMenuItemClickExit();
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Runs for taps, swipes and programmatic moves alike, keeping the checked item aligned
        // with the page.
        MenuItem menuItem = bottomNavigationView.getMenu().getItem(position);
        menuItem.setChecked(true);
        BaseActivity mcBaseActivity = (BaseActivity) getActivity();
        // getActivity is null once the fragment is detached, and then the status bar is left
        // alone.
        if (null != mcBaseActivity) {
            if (menuItem.getItemId() == R.id.tab_me) {
                mcBaseActivity.setWindowLightStatusBar(false);
            } else {
                mcBaseActivity.setWindowLightStatusBar(true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bottomNavigationView.setId(com.branoro.news.R.id.bottom_navigation);
        // The menu is inflated before the adapter is built, because getCount and getItem read that
        // menu.
        bottomNavigationView.inflateMenu(R.menu.p_main_home_tabs);
        mHomeTabAdapter = new HomeTabAdapter(getChildFragmentManager(), bottomNavigationView.getMenu()) {
            @Override
            public void onFragmentCreated(MenuItem menuItem, Fragment fragment) {
                // Each tab fragment gets its badge attached to the menu item with the same id.
                TabFragmentBinder.bindBadgeToMenu(bottomNavigationView, menuItem.getItemId(), fragment);
            }
        };
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        viewpager.setAdapter(mHomeTabAdapter);
        viewpager.setLocked(true);
        // With the limit set to the tab count, say 4, every tab's fragment stays alive and is
        // never destroyed when off screen.
        viewpager.setOffscreenPageLimit(mHomeTabAdapter.getCount());
        viewpager.addOnPageChangeListener(this);
        this.setFlavorCurrentTab(this.bottomNavigationView, this.viewpager);
        this.initConfidentialityDialog();
    }

    @McAspect
    private void setFlavorCurrentTab(BottomNavigationView bottomNavigationView, McViewPager viewpager) {
    }

    @McAspect
    private void initConfidentialityDialog() {
    }

    public void setCurrentTab(int tab) {
        // An index past the last tab falls back to the first. With 4 tabs, tab 5 goes to 0 and tab
        // 2 stays 2.
        if (tab > mHomeTabAdapter.getCount() - 1) {
            viewpager.setCurrentItem(0);
        } else {
            viewpager.setCurrentItem(tab);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BottomBarEvent bottomBarEvent) {
        if (!bottomBarEvent.visible) {
            bottomNavigationView.setVisibility(View.GONE);
        } else {
            bottomNavigationView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HomeChangeTabEvent homeChangeTabEvent) {
        // setSelectedItemId calls the navigation listener, which runs onNavigationItemSelected and
        // moves the pager as well.
        bottomNavigationView.setSelectedItemId(homeChangeTabEvent.menuId);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        NBSFragmentSession.fragmentResumeEnd(this);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this);
    }
}
