/*
 * Shows remote group search hits and turns taps into group joins or tab switches. createAdapter
 * wires the item events. getSearchObservable runs the blocking group search and then, on the main
 * thread, adds the page to the adapter and updates the no-more-data flag.
 */
package com.drarezo.search.fragment;

import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.search.adapter.BaseSearchAdapter;
import com.drarezo.search.adapter.GroupSearchAdapter;
import com.drarezo.session.activity.GroupJoinActivity;

import app.im.manager.GroupManagerAccessor;
import app.core.search.listener.SelectionHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class RemoteGroupResultFragment extends GroupResultFragment {

    @Override
    public BaseSearchAdapter<TeamInfo> createAdapter(List<TeamInfo> data) {
        BaseSearchAdapter<TeamInfo> adapter = new GroupSearchAdapter(data, env());
        adapter.setOnItemEventListener(new BaseSearchAdapter.OnItemEventListener<TeamInfo>() {
            @Override
            public void onMoreClick() {
                // This guard stops a tap from failing when no host is held.
                if (env() != null) {
                    env().setCurrentTab(getPosition());
                }
            }

            @Override
            public void onItemCheckedChanged(BaseSearchAdapter.ItemHolder holder, SelectedItem item, boolean checked) {
                // Selection changes are passed to the shared helper, with this listener as the
                // source.
                SelectionHelper.handleCheckedChanged(this, holder, item, checked);
            }

            @Override
            public void onItemClick(BaseSearchAdapter.ItemHolder holder, TeamInfo bean) {
            	// Opening the join screen needs only the group's id and name from the hit.
            	GroupJoinActivity.start(getContext(),bean.getTeam_id(),bean.getName());
            }

            @Override
            public void onSelectedItemClick(BaseSearchAdapter.ItemHolder holder, SelectedItem item) {

            }
        });
        return adapter;
    }

    /**
     * fromCallable sets no thread of its own, so the search runs on the caller's scheduler. That
     * is the io scheduler both from getFilterSearchObservable and from loadMore's subscribeOn.
     */
    @Override
    public Observable<List<TeamInfo>> getSearchObservable(long limit, long offset) {
        // The search pages are 1-based, so the page number is derived from offset and limit.
        return Observable.fromCallable(() -> GroupManagerAccessor.getGroupManager().search(env().getKeyword(), (int) (offset / limit) + 1, (int) limit))
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> {
                    // A short page marks the end. For example, with mLimit 20 and 15 results,
                    // load-more is switched off.
                    setNoMoreData(result.size() < mLimit);
                    mAdapter.addData(result);
                    hideListLoading();
                    return data;
                }).compose(bindToLifecycle());
    }
}
