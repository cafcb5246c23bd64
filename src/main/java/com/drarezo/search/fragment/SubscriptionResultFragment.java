/*
 * Searches subscription services by keyword and lists them, with actions to subscribe or to open a
 * detail page. search sends the shared filter chain into a job whose callbacks only log failures.
 * getSearchObservable fetches one page and reads from the response whether more pages exist. The
 * fetched items are added to the adapter on the main thread.
 */
package com.drarezo.search.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McFunction;
import com.drarezo.http.rx.McObserver;
import com.drarezo.log.MLog;
import com.drarezo.search.adapter.BaseSearchAdapter;
import com.drarezo.search.adapter.SubscriptionSearchAdapter;
import com.branoro.bean.UserAppAccess;
import com.branoro.serviceno.ServiceChatActivity;
import com.branoro.serviceno.ServiceDetailActivity;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.rest.ServiceSearchResult;

import app.core.search.listener.SelectionHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 公众号搜索结果
 *
 */
public class SubscriptionResultFragment extends SearchResultFragment<ServiceInfo> {

    @Override
    public BaseSearchAdapter<ServiceInfo> createAdapter(List<ServiceInfo> data) {
        BaseSearchAdapter<ServiceInfo> adapter = new SubscriptionSearchAdapter(data, env());
        adapter.setOnItemEventListener(new SubscriptionSearchAdapter.SubscriptionClickListener() {
            @Override
            public void onMoreClick() {
                // Unlike the group tab, this handler reads env() without a null check.
                env().setCurrentTab(getPosition());
            }

            @Override
            public void onItemCheckedChanged(BaseSearchAdapter.ItemHolder holder, SelectedItem item, boolean checked) {
                // Checkbox changes go to the shared selection helper, with this listener as the
                // source.
                SelectionHelper.handleCheckedChanged(this, holder, item, checked);
            }

            @Override
            public void onSubscribe(SubscriptionSearchAdapter.ItemHolder holder, ServiceInfo bean) {
                // The callback runs after addSubscribe accepts the subscription. It marks the
                // bean, hides the subscribe button and opens the chat with a welcome flag.
                ServiceBean.getInstance().addSubscribe(bean, () -> {
                    bean.setHasSubed(true);
                    holder.btnSubscribe.setVisibility(View.GONE);
                    Intent intent = new Intent(holder.itemView.getContext(),
                            ServiceChatActivity.class);
                    intent.putExtra("sid", bean.getSid());
                    intent.putExtra("need_welcome", true);
                    startActivity(intent);
                });
            }

            @Override
            public void onItemClick(BaseSearchAdapter.ItemHolder holder, ServiceInfo item) {
                // The detail page gets the id, the whole item as a Parcelable, and whether the
                // user may subscribe.
                Intent intent = new Intent(getContext(),
                        ServiceDetailActivity.class);
                intent.putExtra("sid", item.getSid());
                intent.putExtra("serviceNo",(Parcelable) item);
                intent.putExtra("enableSubscript", UserAppAccess.hasIM_MPM_SUBSCRIBE());
                startActivity(intent);
            }

            @Override
            public void onSelectedItemClick(BaseSearchAdapter.ItemHolder holder, SelectedItem item) {

            }
        });
        return adapter;
    }

    @Override
    public McObserver<List<ServiceInfo>> createSearchJob() {
        // Results reach the adapter inside getSearchObservable, so onSuccess has nothing left to
        // do.
        return new McObserver<List<ServiceInfo>>(getContext()) {
            @Override
            public void onSuccess(List<ServiceInfo> t) throws Exception {

            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
            }


            @Override
            public void report(Context context, Throwable throwable) {

            }
        };
    }


    @Override
    public void search(long limit, long offset, boolean refresh) {
        // getSearchJob cancels the previous job on a refresh or a new keyword before this
        // subscription starts.
        getFilterSearchObservable(limit, offset, refresh)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getSearchJob(refresh));
    }

    @Override
    public Observable<List<ServiceInfo>> getSearchObservable(long limit, long offset) {
        // This service takes a 0-based page. With limit 20 and offset 40 it asks for page 2, while
        // the group search would ask for page 3.
        return ServiceBean.getInstance().getServiceForName(env().getKeyword(), (int) (offset / limit), (int) limit)
                .concatMap(new McFunction<Result<ServiceSearchResult>>(getContext()))
                .map(resultResult -> {
                    // The end of the list comes from the response's hasNextPage flag, not from the
                    // page size.
                    setNoMoreData(!resultResult.getData().isHasNextPage());
                    return resultResult.getData().getList();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> {
                    // The page is added on the main thread. That triggers the data observer, which
                    // refreshes the converge adapter.
                    mAdapter.addData(result);
                    hideListLoading();
                    return data;
                })
                .compose(bindToLifecycle());

    }
}
