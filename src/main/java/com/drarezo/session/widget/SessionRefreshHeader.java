/*
 * Pull-down header for a SmartRefreshLayout that shows a paged list of recently used,
 * non-deprecated modules above a logo. The constructor inflates the layout, sets up the paging
 * RecyclerView and registers for EventBus module events; history is reloaded off the main thread
 * whenever the view is attached or such an event arrives. While the user drags, onMoving vibrates
 * once, slides the list down and fades the logo; onReleased puts the list at its final offset, and
 * the None state resets everything. During a refresh, the touch hooks block flings by reflection
 * and close the header when the user lets go after pushing it partway back.
 */
package com.drarezo.session.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.update.TabFragmentBinder;
import app.widget.pager.PagerConfig;

import com.drarezo.base.BaseActivity;
import com.drarezo.log.MLog;
import com.drarezo.session.adapter.SessionAppAdapter;
import com.drarezo.session.widget.pagerManager.PagerGridLayoutManager;
import com.drarezo.session.widget.pagerManager.PagerGridSnapHelper;
import com.drarezo.util.ReflectUtils;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.connect.R;
import com.branoro.events.ModuleClickEvent;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SessionRefreshHeader extends SimpleComponent implements RefreshHeader {
    //默认滚动阈值
    public static final float DEFAULT_SCROLL_THRESHOLD = 0.7F;
    /**
     * Starts offset by -mMargin after reset and is moved down by onMoving and onReleased to at
     * most +mMargin.
     */
    public RecyclerView mRecyclerView;
    public AppCompatImageView mLogoIV;
    public AppCompatTextView mNoAppTV;
    /**
     * Filled by refreshHistory; item clicks are routed through setOnItemClickListener.
     */
    public SessionAppAdapter mAdapter;
    //应用列表下移的距离
    public int mMargin;
    //fling 的阈值
    public int mMinimumVelocity;
    // 是否震动
    public boolean mVibrated = false;
    //是否到达指定位置
    public boolean mArrivedHeight = false;
    //是否标记刷新结束
    public boolean mIsFinish;
    // 是否刷新的时候 touch 被cancel 掉了
    public boolean mHeaderTouchCancel;
    /**
     * Last state passed to onStateChanged; it is null until the first callback, so the
     * refresh-only branches stay off until then.
     */
    public RefreshState mState;
    /**
     * Set in onInitialized; getSmartRefreshLayout and the touch handling during a refresh need
     * onInitialized to have run first.
     */
    public RefreshKernel mRefreshKernel;

    public SessionRefreshHeader(@NonNull Context context) {
        this(context, null, 0);
    }

    public SessionRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without attaching, then added with MATCH_PARENT params centred horizontally.
        View view = LayoutInflater.from(context).inflate(R.layout.view_session_app_layout, this, false);
        mRecyclerView = view.findViewById(com.branoro.wrap.R.id.recycle_view);
        mLogoIV = view.findViewById(R.id.session_app_logo);
        mNoAppTV = view.findViewById(R.id.session_app_no);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(view, layoutParams);
        int column = 1;
        int row = 4;
        // A pager of one column and four rows, whose snap helper makes flings stop on page
        // boundaries.
        PagerGridLayoutManager pagerGridLayoutManager = new PagerGridLayoutManager(column, row, 1);
        mRecyclerView.setLayoutManager(pagerGridLayoutManager);
        PagerGridSnapHelper pageSnapHelper = new PagerGridSnapHelper();
        pageSnapHelper.attachToRecyclerView(mRecyclerView);
        PagerConfig.setMillisecondsPerInch(100);
        mAdapter = new SessionAppAdapter(context);
        mRecyclerView.setAdapter(mAdapter);
        // Registered once at construction and unregistered in onDetachedFromWindow; both
        // subscriptions are sticky, so a pending event is delivered on registration.
        EventBus.getDefault().register(this);
        mLogoIV.setVisibility(View.GONE);
        mMargin = getResources().getDimensionPixelSize(R.dimen.session_app_layout_margin);
        mMinimumVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        // Puts the list at -mMargin, clears the drag flags and hides the logo before the first
        // pull.
        reset();
    }

    /**
     * Module clicks open the module; "more" switches to the apps tab and then closes the header if
     * it is inside a refresh layout.
     */
    public static SessionRefreshHeader buildHeader(final FragmentActivity activity) {
        final SessionRefreshHeader header = new SessionRefreshHeader(activity);
        header.setOnItemClickListener(new SessionAppAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(ModuleInfo module, int position) {
                ModuleUIHelper.handleShortcutModuleClick(activity, module);
            }

            @Override
            public void onMoreClick() {
                TabFragmentBinder.clickMenuItem(activity, R.id.tab_apps);
                finishRefreshIfBound();
            }

            private void finishRefreshIfBound() {
                if (header.getSmartRefreshLayout() != null) {
                    header.getSmartRefreshLayout().finishRefresh();
                }
            }
        });
        return header;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 刷新中按下时禁止 fling，抬起或取消时恢复
        boolean handled = super.dispatchTouchEvent(ev);
        // While refreshing, every event is still dispatched to children first, but the header
        // always reports it as consumed.
        if (mState == RefreshState.Refreshing) {
            int action = ev.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mHeaderTouchCancel = false;
                    // Writes Integer.MAX_VALUE into the refresh layout's private mMinimumVelocity
                    // field, so no release during this gesture counts as a fling.
                    ReflectUtils.reflect(mRefreshKernel.getRefreshLayout()).field("mMinimumVelocity", Integer.MAX_VALUE);
                    break;
                case MotionEvent.ACTION_UP:
                    // Restores the platform fling threshold saved in the constructor.
                    ReflectUtils.reflect(mRefreshKernel.getRefreshLayout()).field("mMinimumVelocity", mMinimumVelocity);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ReflectUtils.reflect(mRefreshKernel.getRefreshLayout()).field("mMinimumVelocity", mMinimumVelocity);
                    // A cancelled gesture sends no UP, so the flag lets onMoving close the refresh
                    // instead.
                    mHeaderTouchCancel = true;
                    break;
            }
            return true;
        }
        return handled;
    }

    public RefreshLayout getSmartRefreshLayout() {
        return mRefreshKernel.getRefreshLayout();
    }

    public void setOnItemClickListener(SessionAppAdapter.OnAppClickListener listener) {
        if (mAdapter != null) {
            mAdapter.setOnAppClickListener(listener);
        }
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.FixedFront;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach reloads history, so returning to the screen shows current modules.
        refreshHistory();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshModuleEvent event) {
        refreshHistory();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ModuleClickEvent event) {
        refreshHistory();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        this.mRefreshKernel = kernel;
        // During a refresh, an UP or CANCEL on the content finishes the refresh when onMoving has
        // flagged mIsFinish, and consumes that event; otherwise the content handles the touch
        // normally.
        this.mRefreshKernel.getRefreshContent().getView().setOnTouchListener((v, event) -> {
            if (mState == RefreshState.Refreshing) {
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (mIsFinish) {
                        this.mRefreshKernel.getRefreshLayout().finishRefresh();
                        mIsFinish = false;
                        return true;
                    }
                }
            }
            return false;
        });
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
        // From 70% of the header height onward, each pull triggers one haptic tap and starts
        // moving the list.
        if (percent >= DEFAULT_SCROLL_THRESHOLD) {
            vibrator();
            if (!mArrivedHeight && !(mRecyclerView.getTranslationY() >= mMargin)) {
                // Because of operator precedence the factor is mMargin minus 0.7. With mMargin 100
                // and percent 0.9, translation is 0.2 × 99.3 ≈ 19.9, jumping from the reset value
                // of -100; the clamp below caps it at mMargin.
                float translationY = Math.max(1.0F * (percent - DEFAULT_SCROLL_THRESHOLD) * (1.0F * mMargin / 1 - DEFAULT_SCROLL_THRESHOLD), 0);
                if (translationY > mMargin) {
                    translationY = mMargin;
                }
                mRecyclerView.setTranslationY(translationY);
                // Only an exact match after clamping stops further updates in this drag.
                if (mRecyclerView.getTranslationY() == mMargin) {
                    mArrivedHeight = true;
                }
            }
        }
        // The logo fades with the pull; once its alpha reaches 0 it is no longer updated until
        // reset restores it to 1.
        if (mLogoIV.getAlpha() > 0F) {
            mLogoIV.setAlpha(1 - percent);
        }
        // While refreshing, dragging the header back below full height marks it to close when the
        // finger lifts.
        if (mState == RefreshState.Refreshing && isDragging) {
            mIsFinish = percent < 1;
        }
        // Handles the cancelled-touch case recorded in dispatchTouchEvent, closing the refresh
        // once and clearing the flag.
        if (mHeaderTouchCancel && mIsFinish) {
            mHeaderTouchCancel = false;
            mRefreshKernel.getRefreshLayout().finishRefresh();
        }
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        mLogoIV.setAlpha(0.0F);
        mLogoIV.setVisibility(GONE);
        // After release the list sits at its full downward offset, whatever onMoving reached.
        mRecyclerView.setTranslationY(mMargin);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        this.mState = newState;
        switch (newState) {
            // Returning to None clears the flags and offsets so the next pull starts fresh.
            case None:
                reset();
                break;
            default:
                break;
        }
    }

    private void reset() {
        mVibrated = false;
        mArrivedHeight = false;
        mIsFinish = false;
        // Negative offset hides the list upward; onMoving and onReleased move it down from here.
        mRecyclerView.setTranslationY(-mMargin);
        showLogo(mLogoIV);
    }

    private List<ModuleHistoryInfo> getHistoryList() {
        //查询历史使用过的应用（不包含废弃的）
        List<ModuleHistoryInfo> moduleHistoryInfoList = ModuleBean.getInstance(getContext()).queryModuleHistory(7);
        // Removes deprecated modules in place through the iterator, which avoids a
        // ConcurrentModificationException.
        for (Iterator<ModuleHistoryInfo> iterator = moduleHistoryInfoList.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getModule().isDeprecated()) {
                iterator.remove();
            }
        }
        return moduleHistoryInfoList;
    }

    private void refreshHistory() {
        // The query runs on the io scheduler and the result is applied on the main thread. The
        // chain is bound to the hosting activity's lifecycle, so the view's context must be a
        // BaseActivity, and errors go to MLog.
        Observable.fromCallable(this::getHistoryList)
                .compose(((BaseActivity) (getView()).getContext()).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(moduleHistoryInfoList -> {
                    mAdapter.updateModules(moduleHistoryInfoList);
                    // With more than one item the list is shown and the logo is placed below it;
                    // otherwise the empty-state text is shown and the logo is placed below that
                    // text.
                    if (mAdapter.getItemCount() > 1) {
                        mRecyclerView.setVisibility(VISIBLE);
                        mNoAppTV.setVisibility(GONE);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLogoIV.getLayoutParams();
                        params.addRule(BELOW, com.branoro.wrap.R.id.recycle_view);
                        mLogoIV.setLayoutParams(params);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mRecyclerView.setVisibility(GONE);
                        mNoAppTV.setVisibility(VISIBLE);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLogoIV.getLayoutParams();
                        params.addRule(BELOW, R.id.session_app_no);
                        mLogoIV.setLayoutParams(params);
                    }
                }, MLog::e);
    }

    /**
     * Hides the logo and restores full alpha, so the fade in onMoving can run again once it is
     * shown.
     */
    private void showLogo(AppCompatImageView logoIV) {
        logoIV.setVisibility(GONE);
        logoIV.setAlpha(1.0F);
    }

    private void vibrator() {
        // The mVibrated flag limits haptic feedback to one tap per pull, until reset clears it;
        // the flag passed here makes the tap ignore the system haptic setting.
        if (!mVibrated) {
            mVibrated = true;
            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

}
