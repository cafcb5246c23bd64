/*
 * Shows a paged, pull-to-refresh list of notices using a single pageNo field. Pull-down resets it
 * to page 1 and replaces the items, and pull-up increments it and appends. Each request sends
 * notice_fdId and rowSize, so binding in onCreateView must happen before the first getData call.
 * Tapping a notice opens DetailActivity with its id and flag "1".
 */
package com.branoro.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.commonui.CommonApplication;
import com.drarezo.base.BaseFragment;
import com.branoro.news.R;
import com.branoro.news.activity.DetailActivity;
import com.branoro.news.adapter.NoticeAdapter;
import com.branoro.news.rest.result.NoticeResult;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.trello.rxlifecycle3.android.FragmentEvent;

import app.news.rest.NewsClientManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

@NBSInstrumented
public class NoticeFragment extends BaseFragment {
    @BindView(R.id.lv_notice)
    public PullToRefreshListView lv_notice;
    @BindView(R.id.empty_layout)
    public View empty_layout;
    @BindView(R.id.empty_tv)
    public TextView empty_tv;
    @BindString(R.string.no_notice)
    public String no_notice;
    @BindString(R.string.notice_fdId)
    public String notice_fdId;
    public NoticeAdapter adapter;
    public NewsClientManager newsBean;
    public int rowSize = 10;
    public int pageNo = 1;
    public CommonApplication application;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_notice, container, false);
        // notice_fdId is filled here and read by the getData call at the end of this method.
        ButterKnife.bind(this, view);
        newsBean = NewsClientManager.getInstance(mContext);
        adapter = new NoticeAdapter(mContext);
        application = (CommonApplication) mContext.getApplicationContext();
        lv_notice.setMode(PullToRefreshBase.Mode.BOTH);
        lv_notice.setAdapter(adapter);
        lv_notice.setPullToRefreshOverScrollEnabled(false);
        lv_notice.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts at page 1 and replaces the items.
                pageNo = 1;
                getData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number advances before the request and is rolled back on failure.
                pageNo++;
                getData(true);
            }
        });
        lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position);
                // Items in this list are NoticeResult objects, which is what NoticeAdapter holds.
                NoticeResult noticeResult = (NoticeResult) parent.getItemAtPosition(position);
                if (noticeResult != null) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fdID", noticeResult.fdId);
                    // Only the id and flag "1" are passed, with no image or language extras.
                    intent.putExtra("flag", "1");
                    startActivity(intent);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        getData(false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    public void getData(final boolean isLoadMore) {
        // The page number and page size are sent as ints, together with notice_fdId read from
        // resources.
        newsBean.getRestClient().getNoticeResult("mip.news.noticelist", "sysPortalInterfaceDataService", notice_fdId, pageNo, rowSize)
                .subscribeOn(Schedulers.io())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NoticeResult>>() {
                               @Override
                               public void accept(List<NoticeResult> NoticeResults) throws Exception {
                                   // Only a null list is skipped. A non-null empty list clears the
                                   // adapter on refresh through setData, and on load-more it
                                   // appends nothing without stepping pageNo back. Example: at
                                   // page 2, pull-up sets pageNo to 3, and an empty page leaves it
                                   // there, so the next pull-up asks for page 4.
                                   if (NoticeResults != null) {
                                       if (isLoadMore) {
                                           adapter.addData(NoticeResults);
                                       } else {
                                           adapter.setData(NoticeResults);
                                       }
                                       adapter.notifyDataSetChanged();
                                   }
                                   // Completing the refresh on every result lets the list leave
                                   // its loading state.
                                   lv_notice.onRefreshComplete();
                                   // The empty view uses adapter.getCount(), the full item count
                                   // after this merge.
                                   if (adapter.getCount() > 0) {
                                       empty_layout.setVisibility(View.GONE);
                                   } else {
                                       empty_layout.setVisibility(View.VISIBLE);

                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   // On error the stack trace is printed, the refresh indicator is
                                   // completed and the empty view reflects the current items.
                                   throwable.printStackTrace();
                                   // Undoing the increment makes the next pull-up ask for the same
                                   // page again.
                                   if (isLoadMore) {
                                       pageNo--;
                                   }
                                   lv_notice.onRefreshComplete();
                                   empty_layout.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                               }
                           }
                );
    }

    @Override
    public void onResume() {
        // The super call is wrapped by instrumentation session begin and end calls, and onStart
        // below does the same.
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
