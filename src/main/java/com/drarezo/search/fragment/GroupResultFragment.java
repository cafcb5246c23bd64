/*
 * Searches teams for the current MucSdk uid and appkey by keyword and shows them in one unpaged
 * list. getSearchObservable reads the grouped match arrays and the local favourite list inside a
 * callable. It flattens them into a single list, tagging favourites and the teams from buckets
 * after the first. On the main thread it then appends that list to mAdapter and marks paging
 * finished. Row clicks open the team chat, while selection and the chosen result are kept in
 * env().
 */
package com.drarezo.search.fragment;

import android.content.Context;
import android.content.Intent;

import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.search.adapter.BaseSearchAdapter;
import com.drarezo.search.adapter.GroupSearchAdapter;
import com.drarezo.session.chat.V5ChatActivity;
import com.branoro.news.R;

import app.im.manager.GroupManagerAccessor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class GroupResultFragment extends SearchResultFragment<TeamInfo> {
    @Override
    public BaseSearchAdapter<TeamInfo> createAdapter(List<TeamInfo> result) {
        BaseSearchAdapter<TeamInfo> adapter = new GroupSearchAdapter(result, env());
        adapter.setOnItemEventListener(new BaseSearchAdapter.OnItemEventListener<TeamInfo>() {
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
            public void onItemClick(BaseSearchAdapter.ItemHolder holder, TeamInfo data) {
                // Uses the team id as both sid and uid. CLEAR_TOP with SINGLE_TOP reuses an
                // existing chat activity in the task and closes anything above it, instead of
                // stacking a new one.
                V5ChatActivity.intent(getContext())
                        .sid(data.getTeam_id())
                        .name(data.getName())
                        .uid(data.getTeam_id())
                        .chatType(1)
                        .flags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .start();
            }
        });
        return adapter;
    }

    @Override
    public McObserver<List<TeamInfo>> createSearchJob() {
        // Failures are only logged, and report is overridden with an empty body.
        return new McObserver<List<TeamInfo>>(getContext()) {
            @Override
            public void onSuccess(List<TeamInfo> result) throws Exception {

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
    public Observable<List<TeamInfo>> getSearchObservable(long limit, long offset) {
        // limit and offset are not used, because one call returns every match.
        Observable<List<TeamInfo>> observable = Observable.fromCallable(new Callable<List<TeamInfo>>() {
            @Override
            public List<TeamInfo> call() throws Exception {
                TeamInfo[][] search = GroupManagerAccessor.getGroupManager()
                        .searchOwnTeams(MucSdk.uid(),
                                MucSdk.appKey(),
                                env().getKeyword());
                // Favourites are matched with contains, which relies on TeamInfo's equals.
                Collection<TeamInfo> favoriteTeams = GroupManagerAccessor.getGroupManager().getLocalCategoryGroupList();
                List<TeamInfo> result = new ArrayList<>();
                for (int i = 0; i < search.length; i++) {
                    TeamInfo[] teamInfos = search[i];
                    // A null bucket is skipped by the loop condition.
                    for (int j = 0; teamInfos != null && j < teamInfos.length; j++) {
                        TeamInfo team = teamInfos[j];
                        if (favoriteTeams.contains(team)) {
                            // Favourites get a true tag that the adapter can read.
                            team.setTag(true);
                        }
                        // Buckets after the first carry their index under R.id.tag1. For search =
                        // {[A,B], null, [C]} the result is [A,B,C], with C tagged 2 and A and B
                        // left untagged.
                        if (i > 0) {
                            team.setTag(R.id.tag1, i);
                        }
                        result.add(team);
                    }
                }
                return result;
            }
        });

        return observable.observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<TeamInfo>, List<TeamInfo>>() {
                    @Override
                    public List<TeamInfo> apply(List<TeamInfo> teamInfos) throws Exception {
                        // Always true, because the callable already returned the full match list
                        // and no load-more follows.
                        setNoMoreData(true);
                        mAdapter.addData(teamInfos);
                        hideListLoading();
                        return teamInfos;
                    }
                })
                .compose(this.<List<TeamInfo>>bindToLifecycle());
    }

    @Override
    public void search(long limit, long offset, boolean isLoadMore) {
        Observable<List<TeamInfo>> observable = getFilterSearchObservable(limit, offset, isLoadMore);
        // subscribeOn io makes the callable's manager queries run off the main thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getSearchJob(isLoadMore));
    }
}
