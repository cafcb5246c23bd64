/*
 * Defers the abstract fetchData until the fragment's view exists and the fragment has been
 * reported visible. Visibility comes from setUserVisibleHint or onHiddenChanged, which call
 * onVisible or onInvisible. lazyLoad then fetches only on first load or after setForceLoad(true),
 * either inline or posted with getDelay(). Subclasses build the view in createView and finish
 * setup in doOnViewCreated, because onViewCreated is final and ends by calling lazyLoad.
 */
package com.drarezo.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.util.MainThreadUtils;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * Fragment实现懒加载
 */

@NBSInstrumented
public abstract class LazyFragment extends BaseFragment {

    /**
     * 当前Fragment视图是否可见
     */
    public boolean isFragmentVisible;

    /**
     * 当前Fragment View是否初始化完毕
     */
    public boolean isPrepared;

    /**
     * 是否是首次加载数据
     */
    public boolean isFirstLoad = true;

    /**
     * 是否是强制加载
     */
    public boolean forceLoad = false;

    /**
     * A single shared instance, so onDestroyView can cancel a pending delayed fetch. isFirstLoad
     * is cleared before fetchData, so a lazyLoad triggered from inside fetchData does not fetch
     * again.
     */
    public final Runnable runnable = new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            isFirstLoad = false;
            fetchData();
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };


    /**
     * 设置是否强制刷新，调用本方法后，强制刷新本Fragment
     * 需要注意：调用次方法后不会立即刷新，是到下次展示当前页面时才有效。
     *
     * @param forceLoad 是否是强制刷新
     */
    public void setForceLoad(boolean forceLoad) {
        this.forceLoad = forceLoad;
    }


    public boolean isFirstLoad() {
        return isFirstLoad;
    }

    public boolean isFragmentVisible() {
        return isFragmentVisible;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    /**
     * Override with a positive number of milliseconds to post the fetch; zero or less runs it
     * inline.
     */
    public long getDelay() {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset per fragment creation, not per view, so a view recreated after the back stack does
        // not refetch unless forceLoad is set.
        isFirstLoad = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);

        // Marked before createView so that the lazyLoad call at the end of onViewCreated finds it
        // true.
        isPrepared = true;
        View view = createView(inflater, container, savedInstanceState);

        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    @Nullable
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning null means Fragment does not call onViewCreated, so doOnViewCreated and the
        // lazyLoad there do not run.
        return null;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doOnViewCreated(view, savedInstanceState);
        lazyLoad();
    }

    public void doOnViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a delayed fetch still pending for the old view; with isPrepared false, lazyLoad
        // does nothing until the next view.
        MainThreadUtils.removeCallbacks(runnable);
        isPrepared = false;
    }

    public void onVisible() {
        isFragmentVisible = true;
        lazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    public void onInvisible() {
        // isFragmentVisible starts false and only onVisible sets it, so a fragment that never gets
        // a hint or hidden-change callback never loads.
        isFragmentVisible = false;

    }

    public void lazyLoad() {
        if (isPrepared() && isFragmentVisible()) {
            // Example: first shown, isFirstLoad is true, so it fetches. Hidden and shown again,
            // both flags are false, so nothing runs. After setForceLoad(true) and a show, it
            // fetches once and forceLoad goes back to false.
            if (forceLoad || isFirstLoad()) {
                // Cleared before the fetch runs or is posted, so a force request is used up even
                // by a delayed fetch.
                forceLoad = false;
                if (getDelay() > 0) {
                    MainThreadUtils.postDelayed(runnable, getDelay());
                } else {
                    runnable.run();
                }

            }
        }
    }

    public abstract void fetchData();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // After super, getUserVisibleHint() equals the argument.
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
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
