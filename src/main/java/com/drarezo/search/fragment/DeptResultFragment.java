/*
 * Searches organization departments by the current keyword and lists them. Rows can be selected
 * into env(), chosen as the result, or opened in the organization browser. The stream that fetches
 * a page also appends it to mAdapter, sets the no-more-data flag and hides the spinner on the main
 * thread, so the search job only logs failures. search subscribes on the io thread through the
 * base filter observable.
 */
package com.drarezo.search.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.contacts.activity.OrganizationActivity;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.http.rx.McObserver;
import com.drarezo.log.MLog;
import com.drarezo.search.adapter.BaseSearchAdapter;
import com.drarezo.search.adapter.DeptSearchAdapter;
import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationDepart;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class DeptResultFragment extends SearchResultFragment<OrganizationDepart> {
    @Override
    public BaseSearchAdapter<OrganizationDepart> createAdapter(List<OrganizationDepart> result) {
        BaseSearchAdapter<OrganizationDepart> adapter = new DeptSearchAdapter(result, env());
        // Only onTabChanged guards against a null env().
        adapter.setOnItemEventListener(new BaseSearchAdapter.OnItemEventListener<OrganizationDepart>() {
            @Override
            public void onTabChanged() {
                if (env() != null) {
                    env().setCurrentTab(getPosition());
                }
            }

            @Override
            public void onItemSelected(BaseSearchAdapter.ItemHolder holder, SelectedItem item, boolean yes) {
                if (yes) {
                    env().addSelected(item);
                } else {
                    env().removeSelected(item);
                }
            }

            @Override
            public void onItemChosen(BaseSearchAdapter.ItemHolder holder, SelectedItem item) {
                env().setResult(item);
            }

            @Override
            public void onItemClick(BaseSearchAdapter.ItemHolder holder, OrganizationDepart data) {
                Intent intent = new Intent(getActivity(), OrganizationActivity.class);
                // The organization screen opens at the clicked department, which is passed by its
                // id under "deptId".
                intent.putExtra("deptId", data.getDeptId());
                startActivity(intent);
            }
        });
        return adapter;
    }

    @Override
    public McObserver<List<OrganizationDepart>> createSearchJob() {
        // report is overridden with an empty body, so the only handling a failure gets here is the
        // log in onFailed.
        return new McObserver<List<OrganizationDepart>>(getContext()) {
            @Override
            public void onSuccess(List<OrganizationDepart> result) throws Exception {

            }

            @Override
            public void onFailed(Throwable t) {
                MLog.e(t);
            }

            @Override
            public void onFinal() {
                hideListLoading();
            }

            @Override
            public void report(Context context, Throwable t) {
            }
        };
    }

    @Override
    public void doOnViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.doOnViewCreated(view, savedInstanceState);
    }

    @Override
    public Observable<List<OrganizationDepart>> getSearchObservable(long limit, long offset) {
        // limit and offset are cast to int for searchDept. The map that follows runs on the main
        // thread.
        return Organization.getInstance(getContext())
                .searchDept(env().getKeyword(), (int) limit, (int) offset)
                .observeOn(AndroidSchedulers.mainThread())
                .map(departs -> {
                    // With mLimit 20, a page of 7 departments marks the end, while a full page of
                    // 20 allows another load.
                    setNoMoreData(departs.size() < mLimit);
                    // Appends in the map step, before the observer from createSearchJob is called.
                    mAdapter.addData(departs);
                    hideListLoading();
                    return departs;
                })
                .compose(this.<List<OrganizationDepart>>bindToLifecycle());
    }

    @Override
    public void search(long limit, long offset, boolean isLoadMore) {
        Observable<List<OrganizationDepart>> observable = getFilterSearchObservable(limit, offset, isLoadMore);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getSearchJob(isLoadMore));
    }
}
