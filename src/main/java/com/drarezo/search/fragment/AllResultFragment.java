/*
 * Drives the "All" search tab. It shows its own session hits together with the results of every
 * other tab in one list. doOnViewCreated hands every fragment in the environment's fragment map
 * this fragment's environment, and joins their converge adapters into one HeaderAdapter whose
 * header is a loading row. search runs every fragment's filtered search at the same time and hides
 * the loading row once the merged stream ends. This fragment's own query finds sessions by name
 * and keeps group chats and contacts other than the current user. It then attaches team or user
 * info to at most two of them.
 */
package com.drarezo.search.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.SidType;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.search.adapter.BaseSearchAdapter;
import com.drarezo.search.adapter.SessionSearchAdapter;
import com.drarezo.session.chat.V5ChatActivity;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.NetworkUtils;
import com.drarezo.util.SqlUtils;
import com.drarezo.widget.McEmptyLayout;
import com.branoro.adapter.HeaderAdapter;
import com.branoro.bean.ContactBean;
import com.branoro.connect.R;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.model.BaseOrganizationUser;
import com.branoro.model.OrganizationUser;

import app.im.manager.GroupManagerAccessor;
import app.im.manager.SessionManagerAccessor;
import app.im.manager.SidManagerAccessor;
import app.search.ContactActionHelper;
import app.search.helper.SearchSelectionHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * '全部' 开头的结果页面
 */
public class AllResultFragment extends SearchResultFragment<IMSession> {
    /**
     * Concatenates each tab's converge adapter; its header is the loading row that showListLoading
     * and hideListLoading toggle.
     */
    public HeaderAdapter mergeAdapter;

    @Override
    public void clearData() {
        getConvergeAdapter().clear();
    }

    @Override
    public McObserver createSearchJob() {
        // Results are written into the adapters inside each observable, so this observer only logs
        // failures and does nothing on success or at the end.
        return new McObserver<List>(getContext()) {
            @Override
            public void report(Context context, Throwable throwable) {

            }

            @Override
            public void onFailed(Throwable throwable) {
                MLog.e(throwable);
            }

            @Override
            public void onFinal() {
            }

            @Override
            public void onSuccess(List tList) throws Exception {
                MLog.i("test-------");
            }
        };
    }

    @Override
    public BaseSearchAdapter<IMSession> createAdapter(List<IMSession> data) {
        BaseSearchAdapter<IMSession> adapter = new SessionSearchAdapter(data, env());
        adapter.setOnItemEventListener(new SessionSearchAdapter.CallClickListener() {
            @Override
            public void onMoreClick() {
                // A more click is passed on to SearchSelectionHelper with this listener as the
                // source.
                SearchSelectionHelper.notifyTabSelected(this);
            }

            @Override
            public void onItemClick(BaseSearchAdapter.ItemHolder holder, IMSession item) {
                // Group sessions open their chat with the sid used as the team id, and the two
                // flags bring an existing chat screen to the top instead of stacking a new one.
                if (item.getTag() instanceof TeamInfo) {
                    V5ChatActivity.intent(getContext()).sid(item.getSid()).name(item.getName()).teamId(item.getSid()).chatType(1).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).start();
                } else if (item.getTag() instanceof OrganizationUser) {
                    BaseOrganizationUser user = (BaseOrganizationUser) item.getTag();
                    Intent intent = new Intent(mContext, V5VCardActivity.class);
                    intent.putExtra("uid", user.getOrgId());
                    intent.putExtra("appkey", user.getAppkey());
                    intent.putExtra("deptId", user.getDeptId());
                    startActivity(intent);
                }

            }

            @Override
            public void onItemSelected(BaseSearchAdapter.ItemHolder holder, SelectedItem item) {
                env().setResult(item);
            }

            @Override
            public void onItemChecked(BaseSearchAdapter.ItemHolder holder, SelectedItem item, boolean isChecked) {
                if (isChecked) {
                    env().addSelected(item);
                } else {
                    env().removeSelected(item);
                }
            }

            @Override
            public void onCallClick(SessionSearchAdapter.ItemHolder holder, IMSession item) {
                // The cast assumes the call action only fires on rows whose session is tagged with
                // an OrganizationUser.
                ContactActionHelper.showContactActions(AllResultFragment.this, (OrganizationUser) item.getTag(), true);
            }
        });
        return adapter;
    }

    /**
     * 重写此方法，覆写父类的查询
     */
    @Override
    public Observable<List<IMSession>> getSearchObservable(long limit, long offset) {
        return Observable.fromCallable(() -> {
            // The keyword is escaped for SQLite and then wrapped for a LIKE match, so a keyword ab
            // becomes %ab% and matches any name containing it.
            return SessionManagerAccessor.getSessionManager().queryLikeName("%" + SqlUtils.sqliteEscape(env().getKeyword()) + "%");
        }).map((list) -> {//过滤群组和联系人
            SidManager sidManager = SidManagerAccessor.getSidManager();
            // An explicit iterator is used so that sessions can be removed while the list is being
            // walked.
            Iterator<IMSession> iterator = list.iterator();
            while (iterator.hasNext()) {
                IMSession session = iterator.next();
                String appkey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(session.getSid());
                String currentAppKey = BuildConfigHelper.appKey();
                // A session stays only if it is a group chat, or a contact whose uid is not the
                // current user's; a chat with oneself or any other sid type is dropped.
                if ((sidManager.getType(session.getSid(), appkey, currentAppKey) != SidType.GROUPCHAT)
                        && (sidManager.getType(session.getSid(), appkey, currentAppKey) != SidType.CONTACT || session.getUid().equals(MucSdk.uid()))) {
                    iterator.remove();
                }
            }
            return list;
        }).map(this::realSearch).observeOn(AndroidSchedulers.mainThread()).map((list) -> {
            getConvergeAdapter().setData(list);
            return list;
        }).compose(bindToLifecycle());

    }

    @Override
    public McObserver getSearchJob(boolean more) {
        return super.getSearchJob(more);
    }

    @Override
    public void search(long limit, long offset, boolean canTrimml) {
        // Keys 0 to size-1 are each expected to hold a fragment, and this fragment is searched
        // like any other entry.
        SimpleArrayMap fragments = env().getFragmentArrayMap();
        Observable[] observables = new Observable[fragments.size()];
        BaseSearchAdapter[] adapters = null;
        // The adapter array is only collected when no merged adapter exists yet, that is, when
        // search runs before doOnViewCreated has built one.
        if (mergeAdapter == null) {
            adapters = new BaseSearchAdapter[fragments.size()];
        }
        for (int i = 0; i < fragments.size(); i++) {
            observables[i] = ((SearchResultFragment) fragments.get(i)).getFilterSearchObservable(limit, offset, canTrimml);
            if (adapters != null) {
                adapters[i] = ((SearchResultFragment) fragments.get(i)).getConvergeAdapter();
            }
        }
        if (mergeAdapter == null && adapters != null) {
            mergeAdapter = new HeaderAdapter(R.layout.p_search_recycler_item_loading, adapters);
            resultList.setAdapter(mergeAdapter);
        }
        // mergeArrayDelayError lets every tab's search finish before any error is passed on, and
        // doOnTerminate hides the loading row on completion and on error alike.
        Observable.mergeArrayDelayError(observables).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(this::hideListLoading)
                .subscribe(getSearchJob(canTrimml));

    }

    @Override
    public void doOnViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The header starts hidden so no loading row shows until a search actually begins.
        resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        SimpleArrayMap fragments = env().getFragmentArrayMap();
        BaseSearchAdapter[] adapters = new BaseSearchAdapter[fragments.size()];
        for (int i = 0; i < fragments.size(); i++) {
            // a tab not shown yet has no host of its own: its rows here are this one's
            ((SearchResultFragment) fragments.get(i)).env = env();
            adapters[i] = ((SearchResultFragment) fragments.get(i)).getConvergeAdapter();
        }
        mergeAdapter = new HeaderAdapter(R.layout.p_search_recycler_item_loading, adapters);

        mergeAdapter.setHeaderVisible(false);
        resultList.setAdapter(mergeAdapter);

        // The empty layout follows the merged adapter; tapping it repeats the last search with the
        // saved limit and offset, and canTrimml true forces it to run.
        emptyLayout = McEmptyLayout.bindTarget(resultList).bindAdapter(mergeAdapter);
        emptyLayout.setOnClickListener((v) -> {
            search(mLimit, mOffset, true);
        });
        emptyLayout.setButtonText(R.string.p_search_click_to_refresh);
        emptyLayout.setOnShowListener((layout, view1) -> {
            // When shown, the empty layout offers a refresh button only while offline; with a
            // connection it shows the no-result state without a button.
            if (!NetworkUtils.isConnected(getContext())) {
                layout.setStateAppearance(2, getString(R.string.p_search_network_error_tip));
                layout.showButton(true);
            } else {
                layout.setStateAppearance(3, R.string.p_search_no_result_tip, R.drawable.mc_ic_empty_layout_no_result);
                layout.showButton(false);
            }
        });
    }

    @Override
    public void loadMore() {
    }

    @Override
    public Observable<Boolean> getFilterObservable(long limit, long offset, boolean canTrimml) {
        // The filter decides from canTrimml and the keyword alone: with adapter keyword ab and
        // current keyword abc, a search runs; with the same keyword and canTrimml false, it is
        // skipped and the loading row stays hidden.
        return Observable.just((env() != null && getConvergeAdapter() != null))
                .observeOn(AndroidSchedulers.mainThread())
                .filter((execute) -> {
                    execute = canTrimml || (getConvergeAdapter() != null && !TextUtils.equals(env().getKeyword(), getConvergeAdapter().getKeyword()));
                    if (execute) {
                        showListLoading(execute);
                    }
                    return execute;
                }).doOnNext((bool) -> {
                    // Storing the keyword on the adapter is what lets the next call with the same
                    // keyword be skipped, and the saved limit and offset are reused by the
                    // empty-layout refresh.
                    if (getConvergeAdapter() != null) {
                        getConvergeAdapter().setKeyword(env().getKeyword());
                    }
                    mLimit = limit;
                    mOffset = offset;
                });
    }

    @Override
    public void showListLoading(boolean load) {
        // Loading can be toggled before doOnViewCreated has built the merged adapter, so a missing
        // adapter is simply ignored.
        if (mergeAdapter != null) {
            mergeAdapter.setHeaderVisible(load);
        }
    }

    @Override
    public void hideListLoading() {
        if (mergeAdapter != null) {
            mergeAdapter.setHeaderVisible(false);
        }
    }

    /**
     * 为会话附加群组或联系人信息，最多保留两条
     */
    private List<IMSession> realSearch(List<IMSession> iMSessions) {

        //直接过滤一下
        List<IMSession> imSessions = new ArrayList<>(2);

        // The category groups are loaded once per call and reused for every session in the loop.
        SidManager sidManager = SidManagerAccessor.getSidManager();
        Collection<TeamInfo> categoryTeams = GroupManagerAccessor.getGroupManager().getLocalCategoryGroupList();
        for (IMSession session : iMSessions) {

            TeamInfo teamInfo = null;

            session.serial();
            String sidAppkey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(session.getSid());
            String currentAppKey = BuildConfigHelper.appKey();
            if (sidManager.getType(session.getSid(), sidAppkey, currentAppKey) == SidType.GROUPCHAT) {
                try {

                    // A group's team is read from local data only, and it is tagged with whether
                    // it belongs to the category groups.
                    teamInfo = GroupManagerAccessor.getGroupManager().getTeam(session.getSid(), DataFetchType.LOCAL);
                    if (teamInfo != null)
                        teamInfo.setTag(categoryTeams.contains(teamInfo));
                    session.setTag(teamInfo);

                    // A group session is added only if its lookup did not throw, whereas a contact
                    // session below is added even when its lookup fails.
                    imSessions.add(session);

                } catch (Exception e) {

                }
            } else {
                try {
                    OrganizationUser organizationUser = null;

                    String friendAppKey = null;
                    if(session.getMessage() != null) {
                        // If the last message came from the current user, its app_key names the
                        // peer's app; otherwise the message's fApp does. When neither is
                        // available, the SDK's own app key is used.
                        if (TextUtils.equals(session.getMessage().getFId(), MucSdk.uid())) {
                            friendAppKey = session.getMessage().getApp_key();
                        } else {
                            friendAppKey = session.getMessage().getfApp();
                        }
                    }
                    if (TextUtils.isEmpty(friendAppKey)) {
                        friendAppKey = MucSdk.appKey();
                    }
                    organizationUser = OrgDaoFactory.getUserDao(getContext()).searchUserByUid(session.getUid(), friendAppKey);

                    boolean isFriend = ContactBean.getInstance(getContext()).isFriend(session.getUid(), friendAppKey);

                    // The found user is tagged with whether they are a friend; if no user is
                    // found, the session is tagged with null.
                    if (organizationUser != null)
                        organizationUser.setTag(isFriend);
                    session.setTag(organizationUser);

                } catch (Exception e) {
                }
                imSessions.add(session);
            }

            // The loop stops at two kept sessions, so with five matches only the first two are
            // tagged and returned.
            if (imSessions.size() == 2) {
                break;
            }
        }

        return imSessions;
    }
}
