/*
 * Shows a paged list of comments for the app named by the "identifier" extra, fetched through
 * MamSdk's REST client into an AppCommentAdapter inside a pull-to-refresh list. Creation,
 * pull-to-refresh and a successful return from AppMarkActivity reload page one and reset the page
 * count and total. Scrolling to the bottom appends the next page while currentPage is below pages.
 * Tapping the comment area opens AppMarkActivity, and finishing returns RESULT_OK with the latest
 * total under "count".
 */
package com.drarezo.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.drarezo.app.adapter.AppCommentAdapter;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.util.SizeUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.map.sdk.rest.result.CommentList;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.widget.OnRecyclerViewVerticalScrollListener;
import com.branoro.widget.SpacesItemDecoration;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.config.rx.transformer.BindingTransformer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@NBSInstrumented
public class AppCommentActivity extends McBaseActivity {

    /**
     * Intent extra key read in onCreate and written by startForResult.
     */
    public static final String IDENTIFIER_EXTRA = "identifier";
    /**
     * Used both to open AppMarkActivity and to recognise its result in onActivityResult.
     */
    public static final int REQUEST_CODE = 101;
    @BindView(com.branoro.wrap.R.id.pull_refresh_layout)
    public PullToRefreshRecyclerView mRefreshLayout;
    /**
     * The list inside mRefreshLayout; set in afterViews, so it is null until then.
     */
    public RecyclerView mRecyclerView;
    public AppCommentAdapter mAdapter;
    public String identifier;
    /**
     * Last page requested. getCommentList pre-increments it, so 0 means nothing requested yet and
     * a refresh asks for page 1.
     */
    public int currentPage;
    /**
     * Page count from the last refresh. It starts at 0, so load-more cannot fire until a refresh
     * has succeeded.
     */
    public int pages;
    /**
     * Comment total from the last refresh; finish returns it to the caller as "count".
     */
    public int total;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_app_comment);
        ButterKnife.bind(this);
        // Must be read before afterViews, because afterViews starts the first load and
        // getCommentList does nothing while identifier is empty.
        identifier = getIntent().getStringExtra(IDENTIFIER_EXTRA);
        disableToolbarElevation();
        afterViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void afterViews() {
        mRecyclerView = mRefreshLayout.getRefreshableView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(SizeUtils.dp2px(this, 16f)) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The row at position 0 gets no left, right or bottom spacing; only later rows get
                // the 16dp spacing from SpacesItemDecoration.
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.left = 0;
                    outRect.right = 0;
                    outRect.bottom = 0;
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        });
        mAdapter = new AppCommentAdapter(true);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new OnRecyclerViewVerticalScrollListener() {
            @Override
            public void onScrolledToBottom() {
                // Example: with pages 3 and currentPage 3, reaching the bottom sends no request;
                // with currentPage 2 it requests page 3.
                if (currentPage < pages) {
                    getCommentList(true);
                }
            }
        });
        // Pull-to-refresh reloads from page 1 and replaces the list.
        mRefreshLayout.setOnRefreshListener(pullBase -> getCommentList(false));
        findViewById(com.branoro.connect.R.id.app_comment_layout).setOnClickListener(view -> {
            NBSActionInstrumentation.onClickEventEnter(view);
            clickComment();
            NBSActionInstrumentation.onClickEventExit();
        });
        // Initial load; it shows the refresh spinner through doOnSubscribe.
        getCommentList(false);
    }


    private void getCommentList(boolean isLoadMore) {
        // With no identifier no request is made and the list stays as it is.
        if (TextUtils.isEmpty(identifier)) {
            return;
        }
        if (!isLoadMore) {
            // a refresh starts again from the first page
            currentPage = 0;
        }
        // The counter advances as the request is built: a refresh goes 0 to 1, and a load-more
        // after page 1 asks for page 2. Work runs on the io scheduler, and results are delivered
        // on the main thread, bound to this activity's lifecycle.
        MamSdk.restClient().getCommentList(identifier, ++currentPage).subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> {
            // Only a refresh shows the spinner. doOnTerminate clears it after either kind of
            // request ends, on success or error.
            if (!isLoadMore) {
                mRefreshLayout.setRefreshing();
            }
        }).compose(new BindingTransformer<>()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> mRefreshLayout.onRefreshComplete()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result<CommentList>>() {
                    @Override
                    public void onSuccess(Result<CommentList> result) {
                        // Load-more only appends rows and keeps pages and total. A refresh
                        // replaces the rows and updates pages, total and the adapter's comment
                        // count.
                        if (isLoadMore) {
                            mAdapter.addComments(result.getData().getList());
                        } else {
                            pages = result.getData().getPages();
                            total = result.getData().getTotal();
                            mAdapter.setCommentCount(result.getData().getTotal());
                            mAdapter.setComments(result.getData().getList());
                        }
                    }

                    @Override
                    public void onFailed(Throwable ex) {
                        // Failures are only logged; the list and counters keep their previous
                        // values.
                        MLog.e(ex);
                    }
                });
    }


    /**
     * Callers read the "count" extra that finish puts in the result.
     */
    public static void startForResult(Activity activity, int requestCode, String identifier) {
        Intent intent = new Intent(activity, AppCommentActivity.class);
        intent.putExtra(IDENTIFIER_EXTRA, identifier);
        activity.startActivityForResult(intent, requestCode);
    }

    public void clickComment() {
        AppMarkActivity.startForResult(this, REQUEST_CODE, identifier);
    }

    @Override
    public int getActionBarTitle() {
        return com.branoro.connect.R.string.app_comment;
    }

    @Override
    public void finish() {
        // Every finish replaces any earlier result with RESULT_OK plus the current total. For
        // example, after a refresh that reports 12 comments, the caller receives count 12.
        Intent intent = new Intent();
        intent.putExtra("count", total);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful mark reloads page one so that the list, the adapter count and total are
        // fetched again.
        if (requestCode == AppCommentActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            getCommentList(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Each touch is reported to NBS gesture instrumentation before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }

}
